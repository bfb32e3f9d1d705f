/*
 * Glide target that shows a loaded bitmap in the TouchImageView it was built with, keeping a
 * QuestionManagement.MainContent reference alongside it.
 */
package com.norsalix.schoolteacher;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ortiz.touchview.TouchImageView;

class QuestionManagementMainContentImageTarget extends SimpleTarget<Bitmap> {
  final QuestionManagement.MainContent mainContent;
  
  final TouchImageView imgView;
  
  QuestionManagementMainContentImageTarget(QuestionManagement.MainContent mainContent, TouchImageView imgView) {
    this.mainContent = mainContent;
    this.imgView = imgView;
  }
  
  /**
   * Glide calls this once the bitmap is ready; the transition argument is ignored, so the image
   * appears at once.
   */
  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
    this.imgView.setImageBitmap(resource);
  }
}
