/*
 * Glide target that shows a loaded bitmap in the TouchImageView it was built with, keeping a
 * QuestionManagement reference alongside it.
 */
package com.norsalix.schoolteacher;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ortiz.touchview.TouchImageView;

class QuestionManagementImageTarget5 extends SimpleTarget<Bitmap> {
  final QuestionManagement questionManagement;
  
  final TouchImageView imgView;
  
  QuestionManagementImageTarget5(QuestionManagement questionManagement, TouchImageView imgView) {
    this.questionManagement = questionManagement;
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
