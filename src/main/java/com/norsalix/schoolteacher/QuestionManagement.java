/*
 * Builds a teacher screen with two tabs: a list of the teacher's saved multiple-choice questions
 * and a form for adding a new one. onCreateView wires the form, the image pickers, the drawing
 * pads, the tab headers and the background images, then starts MainContent, which fetches the list
 * over SOAP and adds one tappable row per question that opens EditQuestion. Picked or drawn images
 * are kept as Base64 JPEG strings in the image fields, and imageLocation tells onActivityResult
 * which slot a picked file fills. AddQuestion sends the form together with those strings, clears
 * the form on an "OK" reply and reruns MainContent. Each network start is gated by
 * internetConnectionAvailable, with a retry dialog when that check fails.
 */
package com.norsalix.schoolteacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ortiz.touchview.TouchImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class QuestionManagement extends Fragment {
    /**
     * width is the display width in pixels, set near the end of onCreateView and used to size the
     * background, the top border and picked images. imageLocation is the slot the next picked
     * image fills: 0 for the question and 1 to 4 for the answers. Each picker button sets it, and
     * onActivityResult reads it once the image has loaded.
     */
    private int width,imageLocation;
    /**
     * progDailog covers a list load by MainContent and progDailog2 covers a save by AddQuestion.
     * Each is shown in its task's onPreExecute and dismissed in onPostExecute, and the user can't
     * cancel either one.
     */
    private ProgressDialog progDailog,progDailog2;
    /**
     * The form fields the add button reads. Description is the only text it does not require, and
     * all seven are cleared after a successful save.
     */
    private EditText QuestionText,Answ1Text,Answ2Text,Answ3Text,Answ4Text,txtAnswerTime,Description;
    /**
     * Thumbnails of the question image and the four answer images. Each is shown when its Base64
     * field is filled and hidden when that field is emptied, and tapping one opens a full-screen
     * viewer with a delete option.
     */
    private ImageView Ans1Image,Ans2Image,Ans3Image,Ans4Image,questionImage;
    /**
     * Set to true by every eraser button. While it is true, each colour button also puts back
     * lineStroke and each width button also puts back paintColor, so choosing a colour or width
     * after erasing replaces the eraser's white 20-pixel stroke. It lives on the fragment, so its
     * value carries over from one drawing dialog to the next.
     */
    private boolean isErase;
    private TextView noresult1;
    private LinearLayout questionItems;
    /**
     * paintColor holds the last chosen pen colour as a hex string, which Color.parseColor reads
     * when a width button leaves the eraser. QuestionImage and the four AnswerNImg fields hold
     * Base64 JPEG text: null until an image is set, and an empty string after a delete or a
     * successful save. AddQuestion sends them unchanged. QuestionListResult and AddQuestionResult
     * take the raw SOAP reply on the background thread and are read in onPostExecute.
     */
    private String paintColor = "#494949",Answer1Img,Answer2Img,Answer3Img,Answer4Img,QuestionListResult,AddQuestionResult,QuestionImage;
    /**
     * Last chosen pen width, 3 or 7. It is put back on the paint when a colour is chosen while
     * isErase is true, and like paintColor it is shared by every drawing dialog.
     */
    private float lineStroke = 3;
    /**
     * DelayType is the position picked in the time unit spinner, in the order of TimeUnitNames. It is
     * sent as AnswerTimeType when the save task runs.
     */
    private int DelayType;
    /**
     * Holds the four correct-answer radio buttons. The add button reads its checked id to find the
     * chosen one.
     */
    private RadioGroup radioGroup;
    /**
     * iransans is used for labels, buttons and messages, and iransansfa for the editable fields,
     * titles and list text. Both are loaded from assets at the start of onCreateView, before any
     * view or adapter uses them.
     */
    Typeface iransans,iransansfa;

    /**
     * Inflates the layout and sets up the whole screen in one pass. Fonts and progress dialogs
     * come first, because later listeners and both tasks use them. Then come the form, the picker
     * and drawing buttons, the thumbnail viewers, the time-unit spinner, the add button, the
     * background images and the tabs. It ends by starting MainContent, or by showing a retry
     * dialog when the service host can't be resolved, and returns the inflated view.
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams", "ResourceAsColor"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View MainView = inflater.inflate(R.layout.fragment_question_management, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        questionItems = MainView.findViewById(R.id.questionItems);

        // Built once here and reused by every MainContent run, including the reload after a save.
        // Its message is the styled span built just below.
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The font span covers the whole message, from 0 to its length, so the dialog text renders
        // in the byekan face. Both ends are inclusive, so text inserted at either edge would also
        // take the span.
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither back nor an outside touch closes this dialog; only MainContent.onPostExecute
        // dismisses it.
        progDailog.setCancelable(false);

        // Second progress dialog, used by AddQuestion. It is set up the same way but has its own
        // message about saving a new question.
        progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);

        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت سوال جدید...");
        ProgressTxt2.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        Description = MainView.findViewById(R.id.Description);
        txtAnswerTime = MainView.findViewById(R.id.txtAnswerTime);
        QuestionText = MainView.findViewById(R.id.QuestionText);
        Answ1Text = MainView.findViewById(R.id.Answ1Text);
        Answ2Text = MainView.findViewById(R.id.Answ2Text);
        Answ3Text = MainView.findViewById(R.id.Answ3Text);
        Answ4Text = MainView.findViewById(R.id.Answ4Text);

        QuestionText.setTypeface(iransansfa);
        Answ1Text.setTypeface(iransansfa);
        Answ2Text.setTypeface(iransansfa);
        Answ3Text.setTypeface(iransansfa);
        Answ4Text.setTypeface(iransansfa);
        txtAnswerTime.setTypeface(iransansfa);
        Description.setTypeface(iransansfa);

        // Makes the answer-time field focusable on its first touch. Returning false leaves the
        // touch unconsumed, so the EditText still handles it and places the cursor in the same
        // gesture.
        txtAnswerTime.setOnTouchListener((view, motionEvent) -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return false;
        });

        // Same focus-on-touch handling for the optional description field.
        Description.setOnTouchListener((view, motionEvent) -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return false;
        });

        TextView correctItem = MainView.findViewById(R.id.correctItem);
        RadioButton item1 = MainView.findViewById(R.id.item1);
        RadioButton item2 = MainView.findViewById(R.id.item2);
        RadioButton item3 = MainView.findViewById(R.id.item3);
        RadioButton item4 = MainView.findViewById(R.id.item4);

        item1.setTypeface(iransans);
        item2.setTypeface(iransans);
        item3.setTypeface(iransans);
        item4.setTypeface(iransans);
        correctItem.setTypeface(iransans);

        //Back the previous Fragment
        ImageButton imgBtn = MainView.findViewById(R.id.btnReturn);
        // Pops this fragment only when the activity's back stack has an entry; with an empty stack
        // the button does nothing.
        imgBtn.setOnClickListener(backView -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Turns the view from 0 to 180 degrees about its centre every 3000 ms, forever, at
        // constant speed. Each repeat restarts at 0.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower = MainView.findViewById(R.id.flower);
        // Both flowers run the same animation object, so they turn in step.
        flower.startAnimation(rotate);

        ImageView flower2 = MainView.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);

        ImageButton addQuestionImage = MainView.findViewById(R.id.AddQuestionImage);
        // Opens a chooser for any image with request code 1. All five picker buttons share that
        // code and differ only in the imageLocation they set. The result comes back later on the
        // main thread, so setting imageLocation after starting the chooser still happens before
        // onActivityResult reads it.
        addQuestionImage.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "لطفاً عکس صورت سوال را انتخاب کنید"), 1);
            imageLocation=0;
        });

        ImageButton addAnsw1Image = MainView.findViewById(R.id.AddAnsw1Image);
        // Picker for answer 1. onActivityResult puts the loaded image into Answer1Img and
        // Ans1Image.
        addAnsw1Image.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "عکس پاسخ اول را انتخاب کنید"), 1);
            imageLocation=1;
        });

        ImageButton addAnsw2Image = MainView.findViewById(R.id.AddAnsw2Image);
        // Picker for answer 2, which fills Answer2Img and Ans2Image.
        addAnsw2Image.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "عکس پاسخ دوم را انتخاب کنید"), 1);
            imageLocation=2;
        });

        ImageButton addAnsw3Image = MainView.findViewById(R.id.AddAnsw3Image);
        // Picker for answer 3, which fills Answer3Img and Ans3Image.
        addAnsw3Image.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "عکس پاسخ سوم را انتخاب کنید"), 1);
            imageLocation=3;
        });

        ImageButton addAnsw4Image = MainView.findViewById(R.id.AddAnsw4Image);
        // Picker for answer 4, which fills Answer4Img and Ans4Image.
        addAnsw4Image.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "عکس پاسخ چهارم را انتخاب کنید"), 1);
            imageLocation=4;
        });

        //راهنمای نونگاری سوال
        ImageButton handwritingImage = MainView.findViewById(R.id.HandwritingImage);
        // Opens a drawing dialog whose result becomes the question image. A new QuestionDrawView
        // is made on every opening and placed in drawingBoom, so each drawing starts blank. The
        // colour, width and eraser buttons change its mPaint directly. The dialog ignores back and
        // outside touches, so close and accept are its only exits.
        handwritingImage.setOnClickListener(view -> {
            final Dialog dialog1 = new Dialog(getActivity());
            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_drawing);
            RelativeLayout drawingBoom = dialog1.findViewById(R.id.drawingBoom);
            // Enables the drawing cache on the container. The accept button still renders it
            // through draw() on its own canvas.
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog1.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("لطفاً صورت سوال را بنویسید");

            ImageButton closeBtn = dialog1.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            ImageButton acceptBtn = dialog1.findViewById(R.id.acceptBtn);
            acceptBtn.setOnClickListener(v -> {
                // Renders the pad into a new ARGB bitmap the size of drawingBoom. It draws the
                // background drawable, or solid white when there is none, so transparent pixels
                // don't turn black in the JPEG, which has no alpha. The pad and its drawing go on
                // top. The bitmap is compressed at quality 80, stored Base64 in QuestionImage and
                // shown in the thumbnail, replacing any earlier picked or drawn image.
                Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                {
                    //has background drawable, then draw it on the canvas
                    bgDrawable.draw(canvas);
                }
                else
                {
                    //does not have background drawable, then draw white background on the canvas
                    canvas.drawColor(Color.WHITE);
                }
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                // Base64.DEFAULT output contains line breaks. The viewer and the save task both
                // use the string unchanged.
                QuestionImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                questionImage.setImageBitmap(drawed);
                questionImage.setVisibility(View.VISIBLE);

                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            ImageButton RedColor = dialog1.findViewById(R.id.RedColor);
            RedColor.setOnClickListener(v -> {
                // Each colour button sets the pen colour and records its hex string in paintColor.
                // If the eraser was used, it also puts back the last chosen width, so the pen is
                // not left 20 pixels wide.
                questionDrawView.mPaint.setColor(-1499549);
                paintColor="#E91E63";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton GreenColor = dialog1.findViewById(R.id.GreenColor);
            GreenColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-11751600);
                paintColor="#4CAF50";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton BlueColor = dialog1.findViewById(R.id.BlueColor);
            BlueColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-14575885);
                paintColor="#2196F3";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton Black = dialog1.findViewById(R.id.Black);
            Black.setOnClickListener( v -> {
                questionDrawView.mPaint.setColor(-11974327);
                paintColor="#494949";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton ThinLine = dialog1.findViewById(R.id.ThinLine);
            ThinLine.setOnClickListener(v -> {
                // Width buttons set 3 or 7 pixels and record the value in lineStroke. After
                // erasing they also put back paintColor, replacing the eraser's white.
                questionDrawView.mPaint.setStrokeWidth(3);
                lineStroke = 3;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton StrongLine = dialog1.findViewById(R.id.StrongLine);
            StrongLine.setOnClickListener(v -> {
                questionDrawView.mPaint.setStrokeWidth(7);
                lineStroke = 7;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton Eraser = dialog1.findViewById(R.id.Eraser);
            // Erases by painting white 20-pixel strokes, which match the white fill used when the
            // pad has no background. Because isErase is set, the next colour or width choice
            // restores the pen.
            Eraser.setOnClickListener(v -> {
                isErase = true;
                questionDrawView.mPaint.setStrokeWidth(20);
                questionDrawView.mPaint.setColor(Color.WHITE);
            });

            // The draw view is added only after every listener is set. The listeners keep a
            // reference to it and run later, so their order relative to this step does not matter.
            drawingBoom.addView(questionDrawView);
            // isRemoving() is true while the fragment is being removed, and the dialog is not
            // shown then.
            if(!isRemoving()) {
                dialog1.show();
            }
        });

        //نمایش عکس سوال
        questionImage = MainView.findViewById(R.id.questionImage);
        // Opens a full-screen viewer for QuestionImage with a delete button. The image is decoded
        // from the Base64 field on every opening, so it shows the latest picked or drawn picture.
        // The shared layout's video view is hidden and the zoomable TouchImageView is shown in its
        // place.
        questionImage.setOnClickListener(view -> {
            Dialog dialog1 = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_image);
            ImageButton btn = dialog1.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            TextView imageTitleView = dialog1.findViewById(R.id.ImageTitle);
            imageTitleView.setTypeface(iransans);
            imageTitleView.setText("عکس صورت سوال");

            ImageButton deleteBtn = dialog1.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                // Asks for confirmation in a second dialog on top of the viewer. Its close and
                // cancel buttons only dismiss that dialog.
                Dialog dialog11 = new Dialog(getActivity());
                dialog11.setCanceledOnTouchOutside(false);
                dialog11.setCancelable(false);
                dialog11.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog11.setContentView(R.layout.custom_dialog_question);
                TextView contentText = dialog11.findViewById(R.id.txt_content);
                TextView titleText = dialog11.findViewById(R.id.txt_title);
                contentText.setTypeface(iransansfa, Typeface.BOLD);
                titleText.setTypeface(iransans);
                contentText.setText("آیا از حذف عکس مطمئن هستید؟");
                titleText.setText("حذف عکس");
                ImageButton closeBtn = dialog11.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button cancelBtn = dialog11.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button AcceptBtn = dialog11.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                // Deleting sets the field to an empty string rather than null, so a later save
                // sends an empty QuestionImage. It also hides the thumbnail and closes both the
                // confirmation and the viewer.
                AcceptBtn.setOnClickListener(v -> {
                    QuestionImage = "";
                    questionImage.setVisibility(View.GONE);
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                if(!isRemoving()) {
                    dialog11.show();
                }
            });

            VideoView videoView = dialog1.findViewById(R.id.video_gallery);
            videoView.setVisibility(View.GONE);
            final TouchImageView imgView = dialog1.findViewById(R.id.img_gallery);
            imgView.setVisibility(View.VISIBLE);
            // Glide decodes the Base64 bytes into a bitmap and hands it to the target, which sets
            // it on the zoomable view. The dialog may already be visible when the bitmap arrives.
            Glide.with(getActivity())
                .asBitmap()
                .load(Base64.decode(QuestionImage, Base64.DEFAULT))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        imgView.setImageBitmap(bitmap);
                    }
                });

            if(!isRemoving()) {
                dialog1.show();
            }
        });

        ImageButton handwritingAnsw1Image = MainView.findViewById(R.id.HandwritingAnsw1Image);
        // Drawing dialog for answer 1. It works like the question's but writes Answer1Img and
        // Ans1Image. Here the draw view is created after the accept listener; since listeners run
        // only once the dialog is shown, that order changes nothing.
        handwritingAnsw1Image.setOnClickListener(view -> {
            final Dialog dialog1 = new Dialog(getActivity());
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_drawing);
            RelativeLayout drawingBoom = dialog1.findViewById(R.id.drawingBoom);
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog1.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("پاسخ شماره یک");

            ImageButton closeBtn = dialog1.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            ImageButton acceptBtn = dialog1.findViewById(R.id.acceptBtn);
            // Same rendering as for the question image: background or white, then the pad, then
            // JPEG at quality 80, Base64-encoded into Answer1Img.
            acceptBtn.setOnClickListener(v -> {
                Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                {
                    //has background drawable, then draw it on the canvas
                    bgDrawable.draw(canvas);
                }
                else
                {
                    //does not have background drawable, then draw white background on the canvas
                    canvas.drawColor(Color.WHITE);
                }
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                Answer1Img = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                Ans1Image.setImageBitmap(drawed);
                Ans1Image.setVisibility(View.VISIBLE);

                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            ImageButton RedColor = dialog1.findViewById(R.id.RedColor);
            RedColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-1499549);
                paintColor="#E91E63";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton GreenColor = dialog1.findViewById(R.id.GreenColor);
            GreenColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-11751600);
                paintColor="#4CAF50";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton BlueColor = dialog1.findViewById(R.id.BlueColor);
            BlueColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-14575885);
                paintColor="#2196F3";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton Black = dialog1.findViewById(R.id.Black);
            Black.setOnClickListener( v -> {
                questionDrawView.mPaint.setColor(-11974327);
                paintColor="#494949";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton ThinLine = dialog1.findViewById(R.id.ThinLine);
            ThinLine.setOnClickListener(v -> {
                questionDrawView.mPaint.setStrokeWidth(3);
                lineStroke = 3;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton StrongLine = dialog1.findViewById(R.id.StrongLine);
            StrongLine.setOnClickListener(v -> {
                questionDrawView.mPaint.setStrokeWidth(7);
                lineStroke = 7;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton Eraser = dialog1.findViewById(R.id.Eraser);
            Eraser.setOnClickListener(v -> {
                isErase = true;
                questionDrawView.mPaint.setStrokeWidth(20);
                questionDrawView.mPaint.setColor(Color.WHITE);
            });

            drawingBoom.addView(questionDrawView);
            if(!isRemoving()) {
                dialog1.show();
            }
        });

        Ans1Image = MainView.findViewById(R.id.Ans1Image);
        // Full-screen viewer for Answer1Img with the same confirm-then-delete flow as the question
        // image.
        Ans1Image.setOnClickListener(view -> {
            Dialog dialog1 = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_image);
            ImageButton btn = dialog1.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            TextView imageTitleView = dialog1.findViewById(R.id.ImageTitle);
            imageTitleView.setTypeface(iransans);
            imageTitleView.setText("پاسخ شماره یک");

            ImageButton deleteBtn = dialog1.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                Dialog dialog11 = new Dialog(getActivity());
                dialog11.setCanceledOnTouchOutside(false);
                dialog11.setCancelable(false);
                dialog11.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog11.setContentView(R.layout.custom_dialog_question);
                TextView contentText = dialog11.findViewById(R.id.txt_content);
                TextView titleText = dialog11.findViewById(R.id.txt_title);
                contentText.setTypeface(iransansfa, Typeface.BOLD);
                titleText.setTypeface(iransans);
                contentText.setText("آیا از حذف عکس مطمئن هستید؟");
                titleText.setText("حذف عکس");
                ImageButton closeBtn = dialog11.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button cancelBtn = dialog11.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button AcceptBtn = dialog11.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                // Deleting answer 1's image leaves Answer1Img as an empty string, hides Ans1Image
                // and closes both dialogs.
                AcceptBtn.setOnClickListener(v -> {
                    Answer1Img = "";
                    Ans1Image.setVisibility(View.GONE);
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                if(!isRemoving()) {
                    dialog11.show();
                }
            });

            VideoView videoView = dialog1.findViewById(R.id.video_gallery);
            videoView.setVisibility(View.GONE);
            final TouchImageView imgView = dialog1.findViewById(R.id.img_gallery);
            imgView.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(Answer1Img, Base64.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            imgView.setImageBitmap(bitmap);
                        }
                    });

            if(!isRemoving()) {
                dialog1.show();
            }
        });

        ImageButton handwritingAnsw2Image = MainView.findViewById(R.id.HandwritingAnsw2Image);
        // Drawing dialog for answer 2, writing Answer2Img and Ans2Image. A fresh draw view is made
        // per opening, but pen colour, width and eraser state carry over through the shared
        // fields.
        handwritingAnsw2Image.setOnClickListener(view -> {
            final Dialog dialog1 = new Dialog(getActivity());
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_drawing);
            RelativeLayout drawingBoom = dialog1.findViewById(R.id.drawingBoom);
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog1.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("پاسخ شماره دو");

            ImageButton closeBtn = dialog1.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            ImageButton acceptBtn = dialog1.findViewById(R.id.acceptBtn);
            // Renders and encodes the pad exactly as the other drawing dialogs do, into
            // Answer2Img.
            acceptBtn.setOnClickListener(v -> {
                Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                {
                    //has background drawable, then draw it on the canvas
                    bgDrawable.draw(canvas);
                }
                else
                {
                    //does not have background drawable, then draw white background on the canvas
                    canvas.drawColor(Color.WHITE);
                }
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                Answer2Img = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                Ans2Image.setImageBitmap(drawed);
                Ans2Image.setVisibility(View.VISIBLE);

                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            ImageButton RedColor = dialog1.findViewById(R.id.RedColor);
            RedColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-1499549);
                paintColor="#E91E63";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton GreenColor = dialog1.findViewById(R.id.GreenColor);
            GreenColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-11751600);
                paintColor="#4CAF50";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton BlueColor = dialog1.findViewById(R.id.BlueColor);
            BlueColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-14575885);
                paintColor="#2196F3";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton Black = dialog1.findViewById(R.id.Black);
            Black.setOnClickListener( v -> {
                questionDrawView.mPaint.setColor(-11974327);
                paintColor="#494949";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton ThinLine = dialog1.findViewById(R.id.ThinLine);
            ThinLine.setOnClickListener(v -> {
                questionDrawView.mPaint.setStrokeWidth(3);
                lineStroke = 3;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton StrongLine = dialog1.findViewById(R.id.StrongLine);
            StrongLine.setOnClickListener(v -> {
                questionDrawView.mPaint.setStrokeWidth(7);
                lineStroke = 7;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton Eraser = dialog1.findViewById(R.id.Eraser);
            Eraser.setOnClickListener(v -> {
                isErase=true;
                questionDrawView.mPaint.setStrokeWidth(20);
                questionDrawView.mPaint.setColor(Color.WHITE);
            });

            drawingBoom.addView(questionDrawView);
            if(!isRemoving()) {
                dialog1.show();
            }
        });

        Ans2Image = MainView.findViewById(R.id.Ans2Image);
        // Viewer for Answer2Img. Deleting sets the field to an empty string and hides Ans2Image.
        Ans2Image.setOnClickListener(view -> {
            Dialog dialog1 = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_image);
            ImageButton btn = dialog1.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            TextView imageTitleView = dialog1.findViewById(R.id.ImageTitle);
            imageTitleView.setTypeface(iransans);
            imageTitleView.setText("پاسخ شماره دو");

            ImageButton deleteBtn = dialog1.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                Dialog dialog11 = new Dialog(getActivity());
                dialog11.setCanceledOnTouchOutside(false);
                dialog11.setCancelable(false);
                dialog11.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog11.setContentView(R.layout.custom_dialog_question);
                TextView contentText = dialog11.findViewById(R.id.txt_content);
                TextView titleText = dialog11.findViewById(R.id.txt_title);
                contentText.setTypeface(iransansfa, Typeface.BOLD);
                titleText.setTypeface(iransans);
                contentText.setText("آیا از حذف عکس مطمئن هستید؟");
                titleText.setText("حذف عکس");
                ImageButton closeBtn = dialog11.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button cancelBtn = dialog11.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button AcceptBtn = dialog11.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                AcceptBtn.setOnClickListener(v -> {
                    Answer2Img = "";
                    Ans2Image.setVisibility(View.GONE);
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                if(!isRemoving()) {
                    dialog11.show();
                }
            });

            VideoView videoView = dialog1.findViewById(R.id.video_gallery);
            videoView.setVisibility(View.GONE);
            final TouchImageView imgView = dialog1.findViewById(R.id.img_gallery);
            imgView.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(Answer2Img, Base64.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            imgView.setImageBitmap(bitmap);
                        }
                    });

            if(!isRemoving()) {
                dialog1.show();
            }
        });

        ImageButton handwritingAnsw3Image = MainView.findViewById(R.id.HandwritingAnsw3Image);
        // Drawing dialog for answer 3, writing Answer3Img and Ans3Image.
        handwritingAnsw3Image.setOnClickListener(view -> {
            final Dialog dialog1 = new Dialog(getActivity());
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_drawing);
            RelativeLayout drawingBoom = dialog1.findViewById(R.id.drawingBoom);
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog1.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("پاسخ شماره سه");

            ImageButton closeBtn = dialog1.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            ImageButton acceptBtn = dialog1.findViewById(R.id.acceptBtn);
            // Same background-then-pad rendering, then JPEG at quality 80 and Base64 into
            // Answer3Img.
            acceptBtn.setOnClickListener(v -> {
                Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                {
                    //has background drawable, then draw it on the canvas
                    bgDrawable.draw(canvas);
                }
                else
                {
                    //does not have background drawable, then draw white background on the canvas
                    canvas.drawColor(Color.WHITE);
                }
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                Answer3Img = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                Ans3Image.setImageBitmap(drawed);
                Ans3Image.setVisibility(View.VISIBLE);

                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            ImageButton RedColor = dialog1.findViewById(R.id.RedColor);
            RedColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-1499549);
                paintColor="#E91E63";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton GreenColor = dialog1.findViewById(R.id.GreenColor);
            GreenColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-11751600);
                paintColor="#4CAF50";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton BlueColor = dialog1.findViewById(R.id.BlueColor);
            BlueColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-14575885);
                paintColor="#2196F3";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton Black = dialog1.findViewById(R.id.Black);
            Black.setOnClickListener( v -> {
                questionDrawView.mPaint.setColor(-11974327);
                paintColor="#494949";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton ThinLine = dialog1.findViewById(R.id.ThinLine);
            ThinLine.setOnClickListener(v -> {
                questionDrawView.mPaint.setStrokeWidth(3);
                lineStroke = 3;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton StrongLine = dialog1.findViewById(R.id.StrongLine);
            StrongLine.setOnClickListener(v -> {
                questionDrawView.mPaint.setStrokeWidth(7);
                lineStroke = 7;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton Eraser = dialog1.findViewById(R.id.Eraser);
            Eraser.setOnClickListener(v -> {
                isErase = true;
                questionDrawView.mPaint.setStrokeWidth(20);
                questionDrawView.mPaint.setColor(Color.WHITE);
            });

            drawingBoom.addView(questionDrawView);
            if(!isRemoving()) {
                dialog1.show();
            }
        });

        Ans3Image = MainView.findViewById(R.id.Ans3Image);
        // Viewer for Answer3Img with the shared delete confirmation. Deleting empties the field
        // and hides Ans3Image.
        Ans3Image.setOnClickListener(view -> {
            Dialog dialog1 = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_image);
            ImageButton btn = dialog1.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            TextView imageTitleView = dialog1.findViewById(R.id.ImageTitle);
            imageTitleView.setTypeface(iransans);
            imageTitleView.setText("پاسخ شماره سه");

            ImageButton deleteBtn = dialog1.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                Dialog dialog11 = new Dialog(getActivity());
                dialog11.setCanceledOnTouchOutside(false);
                dialog11.setCancelable(false);
                dialog11.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog11.setContentView(R.layout.custom_dialog_question);
                TextView contentText = dialog11.findViewById(R.id.txt_content);
                TextView titleText = dialog11.findViewById(R.id.txt_title);
                contentText.setTypeface(iransansfa, Typeface.BOLD);
                titleText.setTypeface(iransans);
                contentText.setText("آیا از حذف عکس مطمئن هستید؟");
                titleText.setText("حذف عکس");
                ImageButton closeBtn = dialog11.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button cancelBtn = dialog11.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button AcceptBtn = dialog11.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                AcceptBtn.setOnClickListener(v -> {
                    Answer3Img = "";
                    Ans3Image.setVisibility(View.GONE);
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                if(!isRemoving()) {
                    dialog11.show();
                }
            });

            VideoView videoView = dialog1.findViewById(R.id.video_gallery);
            videoView.setVisibility(View.GONE);
            final TouchImageView imgView = dialog1.findViewById(R.id.img_gallery);
            imgView.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(Answer3Img, Base64.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            imgView.setImageBitmap(bitmap);
                        }
                    });

            if(!isRemoving()) {
                dialog1.show();
            }
        });

        ImageButton handwritingAnsw4Image = MainView.findViewById(R.id.HandwritingAnsw4Image);
        // Drawing dialog for answer 4, writing Answer4Img and Ans4Image.
        handwritingAnsw4Image.setOnClickListener(view -> {
            final Dialog dialog1 = new Dialog(getActivity());
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_drawing);
            RelativeLayout drawingBoom = dialog1.findViewById(R.id.drawingBoom);
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog1.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("پاسخ شماره چهار");

            ImageButton closeBtn = dialog1.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            ImageButton acceptBtn = dialog1.findViewById(R.id.acceptBtn);
            // Same rendering and encoding, into Answer4Img.
            acceptBtn.setOnClickListener(v -> {
                Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                {
                    //has background drawable, then draw it on the canvas
                    bgDrawable.draw(canvas);
                }
                else
                {
                    //does not have background drawable, then draw white background on the canvas
                    canvas.drawColor(Color.WHITE);
                }
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                Answer4Img = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                Ans4Image.setImageBitmap(drawed);
                Ans4Image.setVisibility(View.VISIBLE);

                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            ImageButton RedColor = dialog1.findViewById(R.id.RedColor);
            RedColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-1499549);
                paintColor="#E91E63";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton GreenColor = dialog1.findViewById(R.id.GreenColor);
            GreenColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-11751600);
                paintColor="#4CAF50";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton BlueColor = dialog1.findViewById(R.id.BlueColor);
            BlueColor.setOnClickListener(v -> {
                questionDrawView.mPaint.setColor(-14575885);
                paintColor="#2196F3";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton Black = dialog1.findViewById(R.id.Black);
            Black.setOnClickListener( v -> {
                questionDrawView.mPaint.setColor(-11974327);
                paintColor="#494949";
                if(isErase){
                    questionDrawView.mPaint.setStrokeWidth(lineStroke);
                }
            });

            ImageButton ThinLine = dialog1.findViewById(R.id.ThinLine);
            ThinLine.setOnClickListener(v -> {
                questionDrawView.mPaint.setStrokeWidth(3);
                lineStroke = 3;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton StrongLine = dialog1.findViewById(R.id.StrongLine);
            StrongLine.setOnClickListener(v -> {
                questionDrawView.mPaint.setStrokeWidth(7);
                lineStroke = 7;
                if(isErase){
                    questionDrawView.mPaint.setColor(Color.parseColor(paintColor));
                }
            });

            ImageButton Eraser = dialog1.findViewById(R.id.Eraser);
            Eraser.setOnClickListener(v -> {
                isErase = true;
                questionDrawView.mPaint.setStrokeWidth(20);
                questionDrawView.mPaint.setColor(Color.WHITE);
            });

            drawingBoom.addView(questionDrawView);
            if(!isRemoving()) {
                dialog1.show();
            }
        });

        Ans4Image = MainView.findViewById(R.id.Ans4Image);
        // Viewer for Answer4Img with the shared delete confirmation. Deleting empties the field
        // and hides Ans4Image.
        Ans4Image.setOnClickListener(view -> {
            Dialog dialog1 = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_image);
            ImageButton btn = dialog1.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            TextView imageTitleView = dialog1.findViewById(R.id.ImageTitle);
            imageTitleView.setTypeface(iransans);
            imageTitleView.setText("عکس پاسخ چهارم");

            ImageButton deleteBtn = dialog1.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                Dialog dialog11 = new Dialog(getActivity());
                dialog11.setCanceledOnTouchOutside(false);
                dialog11.setCancelable(false);
                dialog11.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog11.setContentView(R.layout.custom_dialog_question);
                TextView contentText = dialog11.findViewById(R.id.txt_content);
                TextView titleText = dialog11.findViewById(R.id.txt_title);
                contentText.setTypeface(iransansfa, Typeface.BOLD);
                titleText.setTypeface(iransans);
                contentText.setText("آیا از حذف عکس مطمئن هستید؟");
                titleText.setText("حذف عکس");
                ImageButton closeBtn = dialog11.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button cancelBtn = dialog11.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                });

                Button AcceptBtn = dialog11.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                AcceptBtn.setOnClickListener(v -> {
                    Answer4Img = "";
                    Ans4Image.setVisibility(View.GONE);
                    if (dialog11.isShowing()) {
                        dialog11.dismiss();
                    }
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                if(!isRemoving()) {
                    dialog11.show();
                }
            });

            VideoView videoView = dialog1.findViewById(R.id.video_gallery);
            videoView.setVisibility(View.GONE);
            final TouchImageView imgView = dialog1.findViewById(R.id.img_gallery);
            imgView.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(Answer4Img, Base64.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            imgView.setImageBitmap(bitmap);
                        }
                    });

            if(!isRemoving()) {
                dialog1.show();
            }
        });

        Spinner timeStatusSpinner = MainView.findViewById(R.id.spinner_timeStatus);
        // One map per unit, with its label under "Title", the key FillSpinnerItems reads. The
        // array's order fixes the positions 0, 1 and 2 the spinner reports, so reordering it
        // changes the value saved for each unit.
        @SuppressLint("UseSparseArrays") ArrayList<HashMap<String, String>> timeUnitItems = new ArrayList<>();
        final String[] TimeUnitNames = new String[]{"ثانیه","دقیقه","ساعت"};
        for (String aTimeUnit : TimeUnitNames) {
            @SuppressLint("UseSparseArrays") HashMap<String, String> timeUnitName = new HashMap<>();
            timeUnitName.put("Title", aTimeUnit);
            timeUnitItems.add(timeUnitName);
        }
        FillSpinnerItems timeUnitAdapter = new FillSpinnerItems(timeUnitItems);
        timeStatusSpinner.setAdapter(timeUnitAdapter);
        // A Spinner reports position 0 once it has its adapter and lays out, so DelayType matches
        // the shown unit even if the user never opens it.
        timeStatusSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parentView, View selectedItemView, int position, long id) {
                DelayType = position;
            }
            public void onNothingSelected(AdapterView<?> parentView) { }
        });

        radioGroup = MainView.findViewById(R.id.radio_group);
        Button btnAddQuestion = MainView.findViewById(R.id.btnAddQuestion);
        btnAddQuestion.setTypeface(iransans);
        // Saves only when the question text, the answer time and all four answer texts are
        // non-blank after trimming. The description and images are optional. If any required field
        // is blank, a toast asks the user to complete the data instead.
        btnAddQuestion.setOnClickListener(view -> {
            if(!TextUtils.isEmpty(QuestionText.getText().toString().trim()) && !TextUtils.isEmpty(txtAnswerTime.getText().toString().trim()) && !TextUtils.isEmpty(Answ1Text.getText().toString().trim()) && !TextUtils.isEmpty(Answ2Text.getText().toString().trim())
            && !TextUtils.isEmpty(Answ3Text.getText().toString().trim()) && !TextUtils.isEmpty(Answ4Text.getText().toString().trim())){
                // Starts empty and stays empty if the checked button's label matches none of the
                // four cases.
                String CorctAnsw="";
                // Maps the checked radio button's label text to "1" to "4". The radio group has to
                // have a checked button here, because its id is used to look the button up.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = MainView.findViewById(selectedId);
                switch (radioButton.getText().toString().trim()) {
                    case "یک":
                        CorctAnsw = "1";
                        break;
                    case "دو":
                        CorctAnsw = "2";
                        break;
                    case "سه":
                        CorctAnsw = "3";
                        break;
                    case "چهار":
                        CorctAnsw = "4";
                        break;
                }

                // The reachability test blocks the main thread for up to 5 seconds while a DNS
                // lookup runs.
                if(internetConnectionAvailable(5)) {
                    // The trimmed texts are passed in now. The images, DelayType and teacher id
                    // are read from fields only when the task runs.
                    AddQuestion question = new AddQuestion(QuestionText.getText().toString().trim(),Answ1Text.getText().toString().trim(),Answ2Text.getText().toString().trim(),Answ3Text.getText().toString().trim(),Answ4Text.getText().toString().trim(),
                            txtAnswerTime.getText().toString().trim(),Description.getText().toString().trim(),CorctAnsw);
                    question.execute();
                }
                else{
                    // Shown when the host doesn't resolve. It can't be cancelled, so its retry
                    // button is the way forward.
                    Dialog dialog = new Dialog(getActivity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog);
                    TextView contentText = dialog.findViewById(R.id.txt_content);
                    TextView titleText = dialog.findViewById(R.id.txt_title);
                    contentText.setTypeface(iransans);
                    titleText.setTypeface(iransans);
                    Button retryBtn1 = dialog.findViewById(R.id.btn_refresh);
                    retryBtn1.setTypeface(iransans);
                    // Copied into a final local so the retry lambda can capture it. A retry
                    // rereads the text fields at that moment but uses the correct answer chosen at
                    // the first tap.
                    String finalCorctAnsw = CorctAnsw;
                    // Starts the save and closes the dialog only if the host now resolves;
                    // otherwise the dialog stays open for another try.
                    retryBtn1.setOnClickListener(v -> {
                        if(internetConnectionAvailable(5)) {
                            new AddQuestion(QuestionText.getText().toString().trim(),Answ1Text.getText().toString().trim(),Answ2Text.getText().toString().trim(),Answ3Text.getText().toString().trim(),Answ4Text.getText().toString().trim(),
                                    txtAnswerTime.getText().toString().trim(),Description.getText().toString().trim(),finalCorctAnsw).execute();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    if(!isRemoving()) {
                        dialog.show();
                    }
                }
            }
            else {
                // Shown for any blank required field, without naming which one.
                MessageBox("لطفاً ابتدا اطلاعات را کامل کنید");
            }
        });

        // Display width in pixels from the default display's metrics. onActivityResult uses it
        // too, after this method has returned.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        final LinearLayout mainContent = MainView.findViewById(R.id.mainContent);

        // Background height is the width divided by 0.5833333, about 1.714 times the width. For
        // 1080 pixels: 1080 / 0.5833333 = 1851.43, rounded to 1851. Glide loads the mipmap at that
        // size.
        int height = (int)Math.round(width/0.5833333);
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Wraps the loaded bitmap as a drawable and sets it as the content
                        // background when Glide delivers it, after onCreateView has returned.
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = MainView.findViewById(R.id.top_border);
        // Border height is the width divided by 13.85167. For 1080 pixels that is 77.97, rounded
        // to 78.
        int height1 = (int)Math.round(width/13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height1))
                .into(topBorder);

        noresult1 = MainView.findViewById(R.id.noresult1);
        noresult1.setTypeface(iransans);

        TextView notifyListTitle = MainView.findViewById(R.id.NotifyListTitle);
        notifyListTitle.setTypeface(iransans);

        TextView txtTitle = MainView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        TextView sendNotifyTitle = MainView.findViewById(R.id.sendNotifyTitle);
        sendNotifyTitle.setTypeface(iransans);

        // setup() must run before any tab is added, because a TabHost found in a layout needs it
        // to bind its widget and content.
        final TabHost host = MainView.findViewById(R.id.tabHost);
        host.setup();
        // Hides the soft keyboard on every tab change, using the root view's window token, so it
        // doesn't stay over the other tab.
        host.setOnTabChangedListener(tabId->{
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(MainView.getWindowToken(), 0);
        });
        TabHost.TabSpec tab1 = host.newTabSpec("Tab One");
        // The first tab shows the question list, and the second, added below, shows the
        // new-question form.
        tab1.setContent(R.id.NotificationListTab);
        tab1.setIndicator("اسامی سوالات");
        host.addTab(tab1);

        // The tab header is styled by walking the default TabHost hierarchy. The host's first
        // child is taken as the layout, its first child as the TabWidget, each tab indicator is
        // found in turn, and the indicator's second child is used as the label. A different
        // hierarchy under the TabWidget makes a lookup fail, and the catch keeps the default look.
        LinearLayout mTabsLinearLayout = (LinearLayout)host.getChildAt(0);
        TabWidget mTabWidget = (TabWidget)mTabsLinearLayout.getChildAt(0);
        // Runs only above KitKat; on KitKat and earlier the tab labels keep the default look.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
            try {
                // Indicator 0 is the first tab, and its child at index 1 is taken as the label.
                mTabsLinearLayout = (LinearLayout) mTabWidget.getChildAt(0);
                TextView tabHeader = (TextView) mTabsLinearLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception ignored) {
            }
        }
        TabHost.TabSpec tab2 = host.newTabSpec("Tab Two");
        tab2.setContent(R.id.SendNotificationTab);
        tab2.setIndicator("ثبت سوال جدید");
        host.addTab(tab2);

        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
            try {
                // Same styling for the second tab, at indicator index 1, which exists only after
                // host.addTab(tab2).
                mTabsLinearLayout = (LinearLayout) mTabWidget.getChildAt(1);
                TextView tabHeader = (TextView) mTabsLinearLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception ignored) {
            }
        }

        // First list load. Without a resolvable host, a non-cancelable retry dialog appears; its
        // button starts MainContent and closes the dialog only once the lookup succeeds.
        if(internetConnectionAvailable(5)) {
            MainContent mainContent1 = new MainContent();
            mainContent1.execute();
        }
        else{
            Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView contentText = dialog.findViewById(R.id.txt_content);
            TextView titleText = dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);
            Button retryBtn = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            retryBtn.setOnClickListener(v -> {
                if(internetConnectionAvailable(5)) {
                    MainContent mainContent1 = new MainContent();
                    mainContent1.execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            if(!isRemoving()) {
                dialog.show();
            }
        }

        return MainView;
    }

    /**
     * Spinner adapter over a list of maps. Each row shows its "Title" value in spinner_style, in
     * bold iransansfa. getItem returns the position, not the map. BaseAdapter's getDropDownView
     * falls back to getView, so the drop-down rows look the same as the closed spinner.
     */
    private class FillSpinnerItems extends BaseAdapter {

        ArrayList<HashMap<String, String>> itms;
        private LayoutInflater mInflater;

        /**
         * Keeps the given list without copying it and takes the inflater from the fragment's
         * activity. That activity must be attached when the adapter is built.
         */
        FillSpinnerItems(ArrayList<HashMap<String, String>> Items) {
            itms = Items;
            mInflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return itms.size();
        }

        public Object getItem(int position) {
            // Returns the position itself; nothing in this class reads items through getItem.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and reads the holder from its tag. A new view is
         * inflated and tagged only when there is nothing to reuse.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ListContent holder;
            if (v == null) {
                // Inflated with a null parent, so the layout params on the item's root are not
                // applied.
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = v.findViewById(R.id.textView1);
                v.setTag(holder);
            } else {
                holder = (ListContent) v.getTag();
            }
            // Font and text are set on every call, because a recycled view may have shown another
            // row.
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText(itms.get(position).get("Title"));
            return v;
        }
    }

    /**
     * View holder stored in each spinner row's tag, so getView skips findViewById when it reuses a
     * row.
     */
    public class ListContent {
        TextView name;
    }

    /**
     * Reports whether the service host resolves through DNS within timeOut seconds. The lookup
     * runs on a single-thread executor while the caller waits on future.get. An unknown host
     * returns null, and a timeout, interrupt or execution error is swallowed, so each of these
     * gives false. Callers run it on the main thread, which blocks for up to timeOut seconds.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("schoolapp.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // shutdown() accepts no new tasks but lets the submitted lookup finish, and the thread
            // ends after it.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            // Reached only when get returned in time. After a timeout the catch skips this line,
            // and the lookup thread runs until the resolver answers.
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {}
        // True only when a lookup returned an address.
        return inetAddress != null && !inetAddress.equals("");
    }

    /**
     * Shows msg in a custom toast layout set in iransans, at the bottom with a 100-pixel offset,
     * for the long duration. It is called from click handlers and from both tasks' onPostExecute
     * after their isAdded check.
     */
    private void MessageBox(String msg){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        // Built on the activity's base context, so the activity must still be attached when this
        // runs.
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Handles the image picker's result for the slot in imageLocation. It acts only on RESULT_OK,
     * and only when the returned URI's text contains "image" and the request code is 1; any other
     * result does nothing. Glide then loads the file at a requested size of width minus 10 by 500
     * pixels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedMediaUri = data.getData();
            // Tests the URI's text, not its MIME type, so a URI without "image" in it is ignored
            // even if it points at a picture.
            if (selectedMediaUri.toString().contains("image")) {
                if (requestCode == 1) {
                    Uri mImageCaptureUri = data.getData();
                    // The file path comes from GetUriPath.getPath, with the URI's own path as the
                    // fallback when that returns null.
                    String mPath = GetUriPath.getPath(getActivity(), mImageCaptureUri);
                    if (mPath == null) {
                        mPath = mImageCaptureUri.getPath();
                    }
                    // With no path from either source, nothing is loaded and the slot keeps its
                    // previous image.
                    if (mPath != null) {
                        Glide.with(getActivity())
                            .asBitmap()
                            .load(new File(mPath))
                            .apply(new RequestOptions().override(width-10, 500))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // The loaded bitmap is compressed as JPEG at quality 80, then
                                    // Base64-encoded into the field for the slot and shown as its
                                    // thumbnail.
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    resource.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                                    // imageLocation is read when the load finishes, so it is the
                                    // slot set by the last picker button. A value outside 0 to 4
                                    // stores nothing.
                                    switch (imageLocation) {
                                        case 0:
                                            QuestionImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                            questionImage.setImageBitmap(resource);
                                            questionImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 1:
                                            Answer1Img = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                            Ans1Image.setImageBitmap(resource);
                                            Ans1Image.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            Answer2Img = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                            Ans2Image.setImageBitmap(resource);
                                            Ans2Image.setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            Answer3Img = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                            Ans3Image.setImageBitmap(resource);
                                            Ans3Image.setVisibility(View.VISIBLE);
                                            break;
                                        case 4:
                                            Answer4Img = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                            Ans4Image.setImageBitmap(resource);
                                            Ans4Image.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            });
                    }
                }
            }
        }
    }

    /**
     * Saves one new question through the AddQuestionBank SOAP call. The constructor takes the
     * trimmed texts and the correct answer. doInBackground adds the image strings, DelayType and
     * the teacher id read at run time, and writes the reply to AddQuestionResult. onPostExecute
     * then reports the result: an "OK" reply clears the form and images and reloads the list,
     * other text is shown as is, and no reply gives a disconnect message.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddQuestion extends AsyncTask<String, Void, Void> {
        String questionTxt,Ans1,Ans2,Ans3,Ans4,AnsTime,Desc,CorctAns;
        AddQuestion(String questionText,String answer1,String answer2,String answer3,String answer4,String answerTime,String description,String correctAnswer){
            questionTxt=questionText;
            Ans1=answer1;
            Ans2=answer2;
            Ans3=answer3;
            Ans4=answer4;
            AnsTime=answerTime;
            Desc=description;
            CorctAns=correctAnswer;
        }
        /**
         * Builds and sends one request. Properties are added to the SOAP body in the order written
         * below.
         */
        @Override
        protected Void doInBackground(String... params) {
            // Reset first, so a failed call leaves null and onPostExecute reports a lost
            // connection instead of showing an earlier reply.
            AddQuestionResult = null;
            SoapObject request = new SoapObject("http://schoolapp.example/", "AddQuestionBank");
            // Read through the form's context: the task may start after the fragment has left
            // its activity, when getActivity() is null.
            SharedPreferences prefs = QuestionText.getContext().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
            PropertyInfo QuestionTextParam = new PropertyInfo();
            QuestionTextParam.setName("QuestionText");
            // Free text is sent as Base64 of its UTF-8 bytes, so Persian and other non-ASCII text
            // passes through the SOAP body unchanged. MainContent decodes the list's QuestionText
            // the same way.
            QuestionTextParam.setValue(Base64.encodeToString(questionTxt.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(QuestionTextParam);

            PropertyInfo QuestionImageParam = new PropertyInfo();
            QuestionImageParam.setName("QuestionImage");
            // Already Base64 JPEG text, sent as is: null when no image was ever set, empty after a
            // delete.
            QuestionImageParam.setValue(QuestionImage);
            request.addProperty(QuestionImageParam);

            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            // Teacher id saved under "idTeacher" in the "teacherApplication" preferences, or null
            // when that key is missing.
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);

            PropertyInfo AnswerOneParam = new PropertyInfo();
            AnswerOneParam.setName("AnswerOne");
            AnswerOneParam.setValue(Base64.encodeToString(Ans1.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(AnswerOneParam);

            PropertyInfo AnswerTwoParam = new PropertyInfo();
            AnswerTwoParam.setName("AnswerTwo");
            AnswerTwoParam.setValue(Base64.encodeToString(Ans2.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(AnswerTwoParam);

            PropertyInfo AnswerThreeParam = new PropertyInfo();
            AnswerThreeParam.setName("AnswerThree");
            AnswerThreeParam.setValue(Base64.encodeToString(Ans3.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(AnswerThreeParam);

            PropertyInfo AnswerFourParam = new PropertyInfo();
            AnswerFourParam.setName("AnswerFour");
            AnswerFourParam.setValue(Base64.encodeToString(Ans4.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(AnswerFourParam);

            PropertyInfo DescriptionParam = new PropertyInfo();
            DescriptionParam.setName("Description");
            DescriptionParam.setValue(Base64.encodeToString(Desc.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(DescriptionParam);

            PropertyInfo CorrectAnswerParam = new PropertyInfo();
            CorrectAnswerParam.setName("CorrectAnswer");
            // "1" to "4" from the radio label, or empty if no case matched.
            CorrectAnswerParam.setValue(CorctAns);
            request.addProperty(CorrectAnswerParam);

            PropertyInfo AnswerTimeParam = new PropertyInfo();
            AnswerTimeParam.setName("AnswerTime");
            // Sent as typed, while the following property carries its unit.
            AnswerTimeParam.setValue(AnsTime);
            request.addProperty(AnswerTimeParam);

            PropertyInfo AnswerTimeTypeParam = new PropertyInfo();
            AnswerTimeTypeParam.setName("AnswerTimeType");
            AnswerTimeTypeParam.setValue(DelayType);
            request.addProperty(AnswerTimeTypeParam);

            PropertyInfo AnswerImageOneParam = new PropertyInfo();
            AnswerImageOneParam.setName("AnswerImageOne");
            AnswerImageOneParam.setValue(Answer1Img);
            request.addProperty(AnswerImageOneParam);

            PropertyInfo AnswerImageTwoParam = new PropertyInfo();
            AnswerImageTwoParam.setName("AnswerImageTwo");
            AnswerImageTwoParam.setValue(Answer2Img);
            request.addProperty(AnswerImageTwoParam);

            PropertyInfo AnswerImageThreeParam = new PropertyInfo();
            AnswerImageThreeParam.setName("AnswerImageThree");
            AnswerImageThreeParam.setValue(Answer3Img);
            request.addProperty(AnswerImageThreeParam);

            PropertyInfo AnswerImageFourParam = new PropertyInfo();
            AnswerImageFourParam.setName("AnswerImageFour");
            AnswerImageFourParam.setValue(Answer4Img);
            request.addProperty(AnswerImageFourParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            // SOAP 1.1 envelope. Setting dotNet to true makes ksoap2 write the request in the form
            // an ASP.NET asmx service expects, matching the endpoint below.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://schoolapp.example/webservice/service.asmx");
            try
            {
                // The SOAP action is the namespace followed by the method name, the same two parts
                // used to build the request.
                androidHttpTransport.call("http://schoolapp.example/AddQuestionBank", envelope);
                // The reply must be a single primitive. Any other shape fails the cast, the
                // exception is printed, and AddQuestionResult stays null.
                SoapPrimitive  response=(SoapPrimitive)envelope.getResponse();
                AddQuestionResult = response.toString();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check, so the progress dialog is closed even when the
            // fragment is gone.
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }
            // Stops here when the fragment is detached, because the remaining steps touch its
            // views and resources.
            if (!isAdded()) return;
            if(!TextUtils.isEmpty(AddQuestionResult)) {
                // Only the exact reply "OK" counts as success; any other non-empty reply is shown
                // to the user as the message.
                if (AddQuestionResult.equals("OK")) {
                    MessageBox("سوال شما با موفقیت ثبت شد");
                    QuestionText.setText("");
                    Answ1Text.setText("");
                    Answ2Text.setText("");
                    Answ3Text.setText("");
                    Answ4Text.setText("");
                    txtAnswerTime.setText("");
                    Description.setText("");

                    // The images go back to empty strings and their thumbnails are hidden, the
                    // same state a delete leaves, so the next question starts with none.
                    QuestionImage = "";
                    Answer1Img = "";
                    Answer2Img = "";
                    Answer3Img = "";
                    Answer4Img = "";
                    questionImage.setVisibility(View.GONE);
                    Ans1Image.setVisibility(View.GONE);
                    Ans2Image.setVisibility(View.GONE);
                    Ans3Image.setVisibility(View.GONE);
                    Ans4Image.setVisibility(View.GONE);
                    QuestionText.requestFocus();
                    // Reloads the list tab so the new question appears, showing progDailog while
                    // it runs.
                    new MainContent().execute();
                }
                else {
                    MessageBox(AddQuestionResult);
                }
            }
            else {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }
        @Override
        protected void onPreExecute() {
            // Shown only when the fragment is not being removed; onPostExecute dismisses it either
            // way.
            if(!isRemoving()) {
                progDailog2.show();
            }
        }
    }

    /**
     * Loads the teacher's questions through the SelectTeacherQuestions SOAP call and rebuilds the
     * list. doInBackground stores the raw reply in QuestionListResult, and onPostExecute parses it
     * as a JSON array with one row per item. Each row shows the decoded question text and the
     * answer time, plus an image button when the item has a question image, and opens EditQuestion
     * when tapped. It is started from onCreateView, from the offline retry and after a successful
     * save.
     */
    class MainContent extends AsyncTask<String, Void, Void> {
        private MainContent() {}

        @Override
        protected Void doInBackground(String... params) {
            // Reset so a failed call is reported as a lost connection rather than redrawing an old
            // list.
            QuestionListResult = null;
            SoapObject request = new SoapObject("http://schoolapp.example/", "SelectTeacherQuestions");
            // Same preferences and key as the save task, so the list is that of the teacher who
            // saves. Read through the list's context, for the same reason as there.
            SharedPreferences prefs = questionItems.getContext().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/service.asmx");
            try {
                se.call("http://schoolapp.example/SelectTeacherQuestions", envelope);
                // Same single-primitive rule as in the save task: any other reply shape leaves
                // QuestionListResult null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                QuestionListResult = response.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check, as in AddQuestion.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            if (!isAdded()) return;
            if(!TextUtils.isEmpty(QuestionListResult)) {
                try {
                    // Parsed before the old rows are removed, so a reply that isn't a JSON array
                    // leaves the current list in place and is only printed.
                    JSONArray jArray = new JSONArray(QuestionListResult);
                    questionItems.removeAllViews();
                    // An empty array clears the list and shows noresult1. A non-empty one hides it
                    // only after every row has been added.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            // Each item needs QuestionText (Base64 of UTF-8 text), AnswerTime,
                            // QuestionImage (Base64, possibly empty) and ID. A missing key throws
                            // out of the loop, except ID, which is read only on a tap. Rows added
                            // before it stay, and noresult1 is left unchanged.
                            JSONObject json_data = jArray.getJSONObject(i);
                            // Inflated with a null parent and added to questionItems at the end of
                            // each pass.
                            View child = getLayoutInflater().inflate(R.layout.custom_question_item,null);
                            ImageView description = child.findViewById(R.id.description);
                            TextView  questionText = child.findViewById(R.id.questionText);
                            TextView  answerTime = child.findViewById(R.id.answerTime);
                            questionText.setTypeface(iransansfa, Typeface.BOLD);
                            answerTime.setTypeface(iransansfa);
                            // Decodes the Base64 text as UTF-8, the reverse of how AddQuestion
                            // sends it.
                            questionText.setText(new String(Base64.decode(json_data.getString("QuestionText"), Base64.DEFAULT), Charset.forName("UTF-8")));
                            answerTime.setText("زمان پاسخگویی: "+json_data.getString("AnswerTime"));
                            // An empty QuestionImage hides the image button; otherwise the button
                            // stays visible and is wired below.
                            if(TextUtils.isEmpty(json_data.getString("QuestionImage"))){
                                description.setVisibility(View.GONE);
                            }
                            // Opens a dialog that decodes this row's QuestionImage and shows it
                            // zoomable. json_data is captured per row, so each button shows its
                            // own item. Any exception while building the dialog is swallowed, and
                            // no dialog appears.
                            description.setOnClickListener(view -> {
                                Dialog dialog;
                                try {
                                            dialog = new Dialog(getActivity());
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setCancelable(false);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.custom_dialog_showimage);
                                            ImageButton btn = dialog.findViewById(R.id.closeBtn);
                                            btn.setOnClickListener(closeView -> {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            TextView imageTitleView = dialog.findViewById(R.id.ImageTitle);
                                            imageTitleView.setTypeface(iransans);
                                            imageTitleView.setText("صورت سوال");
                                            TouchImageView imgView = dialog.findViewById(R.id.img_gallery);
                                            Glide.with(getActivity())
                                                .asBitmap()
                                                .load(Base64.decode(json_data.getString("QuestionImage"), Base64.DEFAULT))
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                        imgView.setImageBitmap(bitmap);
                                                    }
                                                });

                                            if (!isRemoving()) {
                                                dialog.show();
                                            }
                                }
                                catch (Exception ignored) {}
                            });
                            // Opens EditQuestion for this row's ID in R.id.maincontent and adds
                            // the change to the back stack, so back returns to this list. The tag
                            // passed is editQuestion.getTag(), which is null before the fragment
                            // is added. A missing ID throws into the empty catch, and the tap does
                            // nothing.
                            child.setOnClickListener(view -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("QuestionID",json_data.getString("ID"));
                                    Fragment editQuestion = new EditQuestion();
                                    editQuestion.setArguments(bundle);
                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragTransaction.replace(R.id.maincontent, editQuestion, editQuestion.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                }
                                catch (Exception ignored){}
                            });
                            questionItems.addView(child);
                        }
                        // Reached only when every item parsed, so a partial list from a thrown
                        // item keeps noresult1 as it was.
                        noresult1.setVisibility(View.GONE);
                    }
                    else {
                        noresult1.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // A null or empty reply, from a failed call or an empty response, is reported as a
                // lost connection.
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }
        @Override
        protected void onPreExecute() {
            // The list's progress dialog, shown only when the fragment is not being removed and
            // dismissed at the start of onPostExecute.
            if(!isRemoving()) {
                progDailog.show();
            }
        }
    }
}
