/*
 * Glide target that shows a loaded bitmap in a zoomable TouchImageView. The constructor stores the
 * view and the EditQuestion, and only the view is read once loading finishes.
 */
package com.norsalix.schoolteacher;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ortiz.touchview.TouchImageView;

class EditQuestionImageTarget2 extends SimpleTarget<Bitmap>
{
    final TouchImageView imgView;
    final EditQuestion editQuestion;
    EditQuestionImageTarget2(EditQuestion editQuestion,TouchImageView imageView)  {
        this.editQuestion=editQuestion;
        this.imgView=imageView;
    }
    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // Glide calls this once the bitmap loads, replacing whatever image the view showed before.
        imgView.setImageBitmap(resource);
    }
}
