/*
 * Acts as the Glide target for one bitmap request, putting the loaded image into the
 * TouchImageView given to the constructor.
 */
package com.norsalix.schoolteacher;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ortiz.touchview.TouchImageView;

class QuestionManagement$3 extends SimpleTarget<Bitmap> {
  final QuestionManagement this$0;
  
  final TouchImageView val$imgView;
  
  QuestionManagement$3(QuestionManagement this$0, TouchImageView imgView) {
    this.this$0 = this$0;
    this.val$imgView = imgView;
  }
  
  /**
   * Glide hands over the decoded bitmap here; nothing is done on load start or failure, so only
   * success changes the view.
   */
  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
    this.val$imgView.setImageBitmap(resource);
  }
}
