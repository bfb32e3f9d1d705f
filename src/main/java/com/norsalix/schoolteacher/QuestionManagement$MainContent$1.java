/*
 * Receives a bitmap loaded by Glide for QuestionManagement.MainContent and shows it in the
 * TouchImageView passed in, keeping a reference to that MainContent in this$1.
 */
package com.norsalix.schoolteacher;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ortiz.touchview.TouchImageView;

class QuestionManagement$MainContent$1 extends SimpleTarget<Bitmap> {
  final QuestionManagement.MainContent this$1;
  
  final TouchImageView val$imgView;
  
  QuestionManagement$MainContent$1(QuestionManagement.MainContent this$1, TouchImageView imgView) {
    this.this$1 = this$1;
    this.val$imgView = imgView;
  }
  
  /**
   * Glide calls this after decoding; load start and failure are not handled, so only a successful
   * load changes the view's image.
   */
  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
    this.val$imgView.setImageBitmap(resource);
  }
}
