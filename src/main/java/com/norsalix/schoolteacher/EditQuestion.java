/*
 * Lets a user edit one stored multiple-choice question: it fetches the question named by the
 * "QuestionID" argument over SOAP, fills the form, lets the user change the texts, the correct
 * option, the answer time and up to five images, and then sends everything back in one SOAP call.
 * Images reach the form by three routes: the server load in MainContent, the system picker through
 * onActivityResult, or the handwriting dialogs. All three routes write into the five Base64 string
 * fields, and AddQuestion reads those fields when it builds its request. The imageLocation field
 * tells a picker result which slot it belongs to, and DelayType carries the time-unit spinner
 * index into the request. Both network tasks start only after a blocking host-name lookup
 * succeeds; when it fails, a retry dialog is shown instead.
 */
package com.norsalix.schoolteacher;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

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

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Needs an arguments bundle holding a "QuestionID" string, which onCreateView reads. Every
 * listener, and both AsyncTasks, read and write this fragment's fields on the main thread, apart
 * from the two doInBackground methods.
 */
public class EditQuestion extends Fragment {

    /**
     * The framework re-creates fragments through a public no-argument constructor, so any
     * per-instance input has to come through the arguments bundle and not through constructor
     * parameters.
     */
    public EditQuestion() {

    }

    /**
     * progDailog is shown while the question loads in MainContent, and progDailog2 while the edit
     * is sent in AddQuestion. Both are non-cancelable and ignore outside touches, so only the
     * matching task's onPostExecute dismisses them.
     */
    private ProgressDialog progDailog;
    private ProgressDialog progDailog2;
    /**
     * Preview views for the question image and the four answer images. Each one becomes visible
     * only once its matching Base64 field holds an image, and goes back to GONE when that image is
     * deleted through its viewer dialog.
     */
    private ImageView questionImage;
    private ImageView Ans1Image;
    private ImageView Ans2Image;
    private ImageView Ans3Image;
    private ImageView Ans4Image;
    /**
     * Server key of the question being edited. It is taken from the fragment arguments in
     * onCreateView and sent unchanged by both SOAP calls.
     */
    private String QuestionID;
    /**
     * Raw reply of the EditQuestionBank call. It is null before a call and after any failure, "OK"
     * on success, and any other non-empty text is shown to the user as-is.
     */
    private String EditQuestionResult;
    private EditText QuestionText;
    private EditText Answ1Text;
    private EditText Answ2Text;
    private EditText Answ3Text;
    private EditText Answ4Text;
    private EditText txtAnswerTime;
    private EditText Description;
    /**
     * Base64 image data for the question image. It is null if never set, "" after the user deletes
     * the image, and otherwise holds either the server's string or a locally made JPEG. It is sent
     * as the QuestionImage parameter exactly as stored.
     */
    private String QuestionImage;
    /**
     * Raw JSON text returned by SelectOneQuestion; it is parsed only in MainContent.onPostExecute.
     */
    private String QuestionResult;
    /**
     * Base64 image data for answers one to four. These follow the same null/empty/filled rules as
     * QuestionImage and are sent as AnswerImageOne to AnswerImageFour.
     */
    private String Answer1Img;
    private String Answer2Img;
    private String Answer3Img;
    private String Answer4Img;
    /**
     * Index of the selected time-unit spinner row (0, 1 or 2), sent as the integer AnswerTimeType.
     * The field starts at 0, which matches the spinner's first row.
     */
    private int DelayType;
    /**
     * Slot for the next picked image: 0 for the question, 1 to 4 for the answers. Each picker
     * button sets it, and onActivityResult's Glide callback reads it.
     */
    private int imageLocation;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private RadioButton radio4;
    private RadioGroup radioGroup;
    /**
     * Screen width in pixels, captured in onCreateView. It sizes the background, the top border
     * and picked images.
     */
    private int width;
    private Spinner timeStatusSpinner;

    /**
     * Loaded from assets at the start of onCreateView. They must exist before the spinner adapter
     * or any dialog builds views, because those views apply them without a null check.
     */
    Typeface iransans;
    Typeface iransansfa;

    /**
     * Row holder kept as the spinner row view's tag, so a recycled row can skip the findViewById
     * lookup.
     */
    public class ListContent {
        TextView name;
    }

    /**
     * Spinner adapter over a list of string maps. Each row shows the map's "Title" value.
     */
    private class FillSpinnerItems extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> itms;

        /**
         * Keeps the caller's list itself rather than a copy, and takes its inflater from the
         * hosting activity, so the fragment must be attached when the adapter is created.
         */
        FillSpinnerItems(ArrayList<HashMap<String, String>> lstitems) {
            itms = lstitems;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return itms.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the map. The selection listener in onCreateView
            // works from the position argument, not from this item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the spinner offers one, and inflates a new row with a new
            // holder only when there is none. Typeface and text are set on every call because a
            // recycled row still shows an earlier item.
            View v = convertView;
            EditQuestion.ListContent holder;
            if (v == null) {
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new EditQuestion.ListContent();
                holder.name = v.findViewById(R.id.textView1);
                v.setTag(holder);
            } else {
                holder = (EditQuestion.ListContent) v.getTag();
            }
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText(itms.get(position).get("Title"));
            return v;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View MainView = inflater.inflate(R.layout.fragment_edit_question, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // getArguments() returns null for a fragment created without a bundle, and this line would
        // then throw, so callers must always supply one.
        QuestionID = getArguments().getString("QuestionID");
        // The two progress dialogs are built here but shown only from each task's onPreExecute.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        // The span covers the whole message, from 0 to its length, so the entire progress text
        // uses the byekan face. The same applies to the second message below.
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ویرایش سوال...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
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
        // Makes the field focusable when it is first touched. Returning false lets the EditText
        // handle that same touch as usual, so it takes focus and shows the keyboard.
        txtAnswerTime.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        Description.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        TextView correctItem = MainView.findViewById(R.id.correctItem);
        radio1 = MainView.findViewById(R.id.item1);
        radio2 = MainView.findViewById(R.id.item2);
        radio3 = MainView.findViewById(R.id.item3);
        radio4 = MainView.findViewById(R.id.item4);
        radio1.setTypeface(iransans);
        radio2.setTypeface(iransans);
        radio3.setTypeface(iransans);
        radio4.setTypeface(iransans);
        correctItem.setTypeface(iransans);


        final ImageButton imgBtn = MainView.findViewById(R.id.btnReturn);
        // Goes back only when the back stack has entries; with an empty stack the button does
        // nothing.
        imgBtn.setOnClickListener(backView -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Turns the flower half a turn about its own centre every 3000 ms, forever. With the
        // linear interpolator the speed is constant, 180 / 3 = 60 degrees per second, and each
        // repeat starts again from 0.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower = MainView.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        ImageButton addQuestionImage = MainView.findViewById(R.id.AddQuestionImage);
        // All five pickers use request code 1, so the slot is identified only through
        // imageLocation. Setting it just after startActivityForResult is still in time, because
        // the result arrives in a later onActivityResult call, after this handler has returned.
        addQuestionImage.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "لطفاً عکس صورت سوال را انتخاب کنید"), 1);
            imageLocation = 0;
        });

        ImageButton addAnsw1Image = MainView.findViewById(R.id.AddAnsw1Image);
        addAnsw1Image.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "عکس پاسخ اول را انتخاب کنید"), 1);
            imageLocation = 1;
        });

        ImageButton addAnsw2Image = MainView.findViewById(R.id.AddAnsw2Image);
        addAnsw2Image.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "عکس پاسخ دوم را انتخاب کنید"), 1);
            imageLocation = 2;
        });

        ImageButton addAnsw3Image = MainView.findViewById(R.id.AddAnsw3Image);
        addAnsw3Image.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "عکس پاسخ سوم را انتخاب کنید"), 1);
            imageLocation = 3;
        });

        ImageButton addAnsw4Image = MainView.findViewById(R.id.AddAnsw4Image);
        addAnsw4Image.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "عکس پاسخ چهارم را انتخاب کنید"), 1);
            imageLocation = 4;
        });

        ImageButton handwritingImage = MainView.findViewById(R.id.HandwritingImage);
        // Handwriting dialog for the question image. A QuestionDrawView is added into drawingBoom,
        // and Accept turns the whole layout into the question image, replacing any earlier one.
        handwritingImage.setOnClickListener(view -> {
            Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_drawing);

            final RelativeLayout drawingBoom = dialog.findViewById(R.id.drawingBoom);
            // Drawing cache is switched on for the layout, but the capture below draws into its
            // own Canvas rather than reading that cache.
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("لطفاً صورت سوال را بنویسید");

            ImageButton closeBtn = dialog.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            ImageButton acceptBtn = dialog.findViewById(R.id.acceptBtn);
            acceptBtn.setOnClickListener(v -> {

                // The bitmap matches the layout's current size. The background drawable, or plain
                // white when there is none, is painted first so the strokes sit on an opaque base
                // before JPEG compression, which stores no alpha.
                final Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(Color.WHITE);
                // View.draw paints the layout and its children, including the QuestionDrawView
                // strokes, on top of the background.
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compressed as JPEG at quality 80 and Base64-encoded with DEFAULT flags, which
                // add line breaks. Picked images use the same encoding in onActivityResult.
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                QuestionImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                // The preview shows the uncompressed bitmap, while QuestionImage holds the JPEG
                // copy, so the preview can differ slightly from what the server receives.
                questionImage.setImageBitmap(drawed);
                questionImage.setVisibility(View.VISIBLE);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            drawingBoom.addView(questionDrawView);
            // Shows the dialog only while the fragment is not being removed; every dialog and
            // progress box in this class uses the same guard.
            if (!isRemoving()) {
                dialog.show();
            }
        });

        questionImage = MainView.findViewById(R.id.questionImage);
        // Full-screen viewer for the question image. It decodes the current QuestionImage string
        // rather than reusing the preview bitmap, so it always shows what will be sent.
        questionImage.setOnClickListener(view -> {
            Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_image);

            final ImageButton btn = dialog.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            TextView text1 = dialog.findViewById(R.id.ImageTitle);
            text1.setTypeface(iransans);
            text1.setText("عکس صورت سوال");

            ImageButton deleteBtn = dialog.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                // Second dialog asking for confirmation. Only its accept button clears the image;
                // its close and cancel buttons just dismiss it.
                Dialog dialog1 = new Dialog(getActivity());
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(false);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.custom_dialog_question);

                TextView text11 = dialog1.findViewById(R.id.txt_content);
                TextView text2 = dialog1.findViewById(R.id.txt_title);

                text11.setTypeface(iransansfa, Typeface.BOLD);
                text2.setTypeface(iransans);

                text11.setText("آیا از حذف عکس مطمئن هستید؟");
                text2.setText("حذف عکس");

                final ImageButton closeBtn = dialog1.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button cancelBtn = dialog1.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button AcceptBtn = dialog1.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                AcceptBtn.setOnClickListener(v -> {
                    // Sets the field to "" rather than null. AddQuestion then sends an empty
                    // string for this image, and both the confirmation and the viewer dialogs
                    // close.
                    QuestionImage = "";
                    questionImage.setVisibility(View.GONE);
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                if (!isRemoving()) {
                    dialog1.show();
                }

            });

            VideoView video = dialog.findViewById(R.id.video_gallery);
            video.setVisibility(View.GONE);

            TouchImageView imageview = dialog.findViewById(R.id.img_gallery);
            imageview.setVisibility(View.VISIBLE);

            // Glide decodes the Base64 bytes asynchronously. When the bitmap is ready, the target
            // places it in the zoomable TouchImageView, so the viewer can appear before the image
            // does.
            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(QuestionImage, Base64.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            imageview.setImageBitmap(resource);
                        }
                    });

            if (!isRemoving()) {
                dialog.show();
            }
        });


        ImageButton handwritingAnsw1Image = MainView.findViewById(R.id.HandwritingAnsw1Image);
        // Same drawing flow as the question handwriting dialog. Accept here stores the JPEG in
        // Answer1Img and shows it in Ans1Image.
        handwritingAnsw1Image.setOnClickListener(view -> {
            //Draw on Canvas
            Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_drawing);

            final RelativeLayout drawingBoom = dialog.findViewById(R.id.drawingBoom);
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("پاسخ شماره یک");

            ImageButton closeBtn = dialog.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            ImageButton acceptBtn = dialog.findViewById(R.id.acceptBtn);
            acceptBtn.setOnClickListener(v -> {

                final Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(Color.WHITE);
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Replaces any answer-one image that came from the server or the picker.
                Answer1Img = Base64.encodeToString(byteArray, Base64.DEFAULT);
                Ans1Image.setImageBitmap(drawed);
                Ans1Image.setVisibility(View.VISIBLE);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            drawingBoom.addView(questionDrawView);
            if (!isRemoving()) {
                dialog.show();
            }
        });

        Ans1Image = MainView.findViewById(R.id.Ans1Image);
        // Viewer for the answer-one image, built like the question viewer. It decodes Answer1Img,
        // and its delete path resets Answer1Img and hides Ans1Image.
        Ans1Image.setOnClickListener(view -> {
            Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_image);

            final ImageButton btn = dialog.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            TextView text1 = dialog.findViewById(R.id.ImageTitle);
            text1.setTypeface(iransans);
            text1.setText("پاسخ شماره یک");

            ImageButton deleteBtn = dialog.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                Dialog dialog1 = new Dialog(getActivity());
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(false);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.custom_dialog_question);

                TextView text11 = dialog1.findViewById(R.id.txt_content);
                TextView text2 = dialog1.findViewById(R.id.txt_title);

                text11.setTypeface(iransansfa, Typeface.BOLD);
                text2.setTypeface(iransans);

                text11.setText("آیا از حذف عکس مطمئن هستید؟");
                text2.setText("حذف عکس");

                final ImageButton closeBtn = dialog1.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button cancelBtn = dialog1.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button AcceptBtn = dialog1.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                AcceptBtn.setOnClickListener(v -> {
                    // Empty string, not null, so the request carries an explicit empty
                    // AnswerImageOne.
                    Answer1Img = "";
                    Ans1Image.setVisibility(View.GONE);
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                if (!isRemoving()) {
                    dialog1.show();
                }

            });

            VideoView video = dialog.findViewById(R.id.video_gallery);
            video.setVisibility(View.GONE);

            TouchImageView imageview = dialog.findViewById(R.id.img_gallery);
            imageview.setVisibility(View.VISIBLE);


            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(Answer1Img, Base64.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            imageview.setImageBitmap(resource);
                        }
                    });


            if (!isRemoving()) {
                dialog.show();
            }
        });


        ImageButton handwritingAnsw2Image = MainView.findViewById(R.id.HandwritingAnsw2Image);
        // Drawing flow for answer two; Accept writes Answer2Img and fills Ans2Image.
        handwritingAnsw2Image.setOnClickListener(view -> {
            //Draw on Canvas
            Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_drawing);

            final RelativeLayout drawingBoom = dialog.findViewById(R.id.drawingBoom);
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("پاسخ شماره دو");

            ImageButton closeBtn = dialog.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            ImageButton acceptBtn = dialog.findViewById(R.id.acceptBtn);
            acceptBtn.setOnClickListener(v -> {


                final Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(Color.WHITE);
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                Answer2Img = Base64.encodeToString(byteArray, Base64.DEFAULT);

                Ans2Image.setImageBitmap(drawed);
                Ans2Image.setVisibility(View.VISIBLE);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            drawingBoom.addView(questionDrawView);
            if (!isRemoving()) {
                dialog.show();
            }
        });

        Ans2Image = MainView.findViewById(R.id.Ans2Image);
        // Viewer for the answer-two image. It decodes Answer2Img, and its delete path clears that
        // field and hides Ans2Image.
        Ans2Image.setOnClickListener(view -> {

            Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_image);

            final ImageButton btn = dialog.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            TextView text1 = dialog.findViewById(R.id.ImageTitle);
            text1.setTypeface(iransans);
            text1.setText("پاسخ شماره دو");

            ImageButton deleteBtn = dialog.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                Dialog dialog1 = new Dialog(getActivity());
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(false);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.custom_dialog_question);

                TextView text11 = dialog1.findViewById(R.id.txt_content);
                TextView text2 = dialog1.findViewById(R.id.txt_title);

                text11.setTypeface(iransansfa, Typeface.BOLD);
                text2.setTypeface(iransans);

                text11.setText("آیا از حذف عکس مطمئن هستید؟");
                text2.setText("حذف عکس");

                final ImageButton closeBtn = dialog1.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button cancelBtn = dialog1.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button AcceptBtn = dialog1.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                AcceptBtn.setOnClickListener(v -> {
                    // Clears answer two's image the same way the other delete paths do.
                    Answer2Img = "";
                    Ans2Image.setVisibility(View.GONE);
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                if (!isRemoving()) {
                    dialog1.show();
                }

            });

            VideoView video = dialog.findViewById(R.id.video_gallery);
            video.setVisibility(View.GONE);

            TouchImageView imageview = dialog.findViewById(R.id.img_gallery);
            imageview.setVisibility(View.VISIBLE);


            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(Answer2Img, Base64.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            imageview.setImageBitmap(resource);
                        }
                    });

            if (!isRemoving()) {
                dialog.show();
            }
        });


        ImageButton handwritingAnsw3Image = MainView.findViewById(R.id.HandwritingAnsw3Image);
        // Drawing flow for answer three; Accept writes Answer3Img and fills Ans3Image.
        handwritingAnsw3Image.setOnClickListener(view -> {
            //Draw on Canvas
            Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_drawing);
            final RelativeLayout drawingBoom = dialog.findViewById(R.id.drawingBoom);
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("پاسخ شماره سه");

            ImageButton closeBtn = dialog.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });


            ImageButton acceptBtn = dialog.findViewById(R.id.acceptBtn);
            acceptBtn.setOnClickListener(v -> {

                final Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(Color.WHITE);
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                Answer3Img = Base64.encodeToString(byteArray, Base64.DEFAULT);

                Ans3Image.setImageBitmap(drawed);
                Ans3Image.setVisibility(View.VISIBLE);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            drawingBoom.addView(questionDrawView);
            if (!isRemoving()) {
                dialog.show();
            }
        });

        Ans3Image = MainView.findViewById(R.id.Ans3Image);
        // Viewer for the answer-three image. It decodes Answer3Img, and its delete path clears
        // that field and hides Ans3Image.
        Ans3Image.setOnClickListener(view -> {

            Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_image);

            final ImageButton btn = dialog.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            TextView text1 = dialog.findViewById(R.id.ImageTitle);
            text1.setTypeface(iransans);
            text1.setText("پاسخ شماره سه");

            ImageButton deleteBtn = dialog.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                Dialog dialog1 = new Dialog(getActivity());
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(false);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.custom_dialog_question);

                TextView text11 = dialog1.findViewById(R.id.txt_content);
                TextView text2 = dialog1.findViewById(R.id.txt_title);

                text11.setTypeface(iransansfa, Typeface.BOLD);
                text2.setTypeface(iransans);

                text11.setText("آیا از حذف عکس مطمئن هستید؟");
                text2.setText("حذف عکس");

                final ImageButton closeBtn = dialog1.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button cancelBtn = dialog1.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button AcceptBtn = dialog1.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                AcceptBtn.setOnClickListener(v -> {
                    Answer3Img = "";
                    Ans3Image.setVisibility(View.GONE);
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                if (!isRemoving()) {
                    dialog1.show();
                }

            });

            VideoView video = dialog.findViewById(R.id.video_gallery);
            video.setVisibility(View.GONE);

            TouchImageView imageview = dialog.findViewById(R.id.img_gallery);
            imageview.setVisibility(View.VISIBLE);


            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(Answer3Img, Base64.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            imageview.setImageBitmap(resource);
                        }
                    });


            if (!isRemoving()) {
                dialog.show();
            }
        });


        ImageButton handwritingAnsw4Image = MainView.findViewById(R.id.HandwritingAnsw4Image);
        // Drawing flow for answer four; Accept writes Answer4Img and fills Ans4Image.
        handwritingAnsw4Image.setOnClickListener(view -> {
            //Draw on Canvas

            Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_drawing);

            final RelativeLayout drawingBoom = dialog.findViewById(R.id.drawingBoom);
            drawingBoom.setDrawingCacheEnabled(true);

            TextView ImageTitle = dialog.findViewById(R.id.ImageTitle);
            ImageTitle.setTypeface(iransansfa);
            ImageTitle.setText("پاسخ شماره چهار");

            ImageButton closeBtn = dialog.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            ImageButton acceptBtn = dialog.findViewById(R.id.acceptBtn);
            acceptBtn.setOnClickListener(v -> {

                final Bitmap drawed = Bitmap.createBitmap(drawingBoom.getWidth(), drawingBoom.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawed);
                Drawable bgDrawable = drawingBoom.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(Color.WHITE);
                drawingBoom.draw(canvas);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawed.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                Answer4Img = Base64.encodeToString(byteArray, Base64.DEFAULT);
                Ans4Image.setImageBitmap(drawed);
                Ans4Image.setVisibility(View.VISIBLE);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            QuestionDrawView questionDrawView = new QuestionDrawView(getActivity());
            drawingBoom.addView(questionDrawView);
            if (!isRemoving()) {
                dialog.show();
            }
        });

        Ans4Image = MainView.findViewById(R.id.Ans4Image);
        // Viewer for the answer-four image. It decodes Answer4Img, and its delete path clears that
        // field and hides Ans4Image.
        Ans4Image.setOnClickListener(view -> {

            Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_image);

            final ImageButton btn = dialog.findViewById(R.id.closeBtn);
            btn.setOnClickListener(closeView -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            TextView text1 = dialog.findViewById(R.id.ImageTitle);
            text1.setTypeface(iransans);
            text1.setText("عکس پاسخ چهارم");

            ImageButton deleteBtn = dialog.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(deleteView -> {
                Dialog dialog1 = new Dialog(getActivity());
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(false);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.custom_dialog_question);

                TextView text11 = dialog1.findViewById(R.id.txt_content);
                TextView text2 = dialog1.findViewById(R.id.txt_title);

                text11.setTypeface(iransansfa, Typeface.BOLD);
                text2.setTypeface(iransans);

                text11.setText("آیا از حذف عکس مطمئن هستید؟");
                text2.setText("حذف عکس");

                final ImageButton closeBtn = dialog1.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button cancelBtn = dialog1.findViewById(R.id.cancelBtn);
                cancelBtn.setTypeface(iransans);
                cancelBtn.setOnClickListener(v -> {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                });

                Button AcceptBtn = dialog1.findViewById(R.id.acceptBtn);
                AcceptBtn.setTypeface(iransans);
                AcceptBtn.setOnClickListener(v -> {
                    Answer4Img = "";
                    Ans4Image.setVisibility(View.GONE);
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                if (!isRemoving()) {
                    dialog1.show();
                }

            });

            VideoView video = dialog.findViewById(R.id.video_gallery);
            video.setVisibility(View.GONE);

            TouchImageView imageview = dialog.findViewById(R.id.img_gallery);
            imageview.setVisibility(View.VISIBLE);


            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(Answer4Img, Base64.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            imageview.setImageBitmap(resource);
                        }
                    });

            if (!isRemoving()) {
                dialog.show();
            }
        });


        //region Fill answer time spinner items
        timeStatusSpinner = MainView.findViewById(R.id.spinner_timeStatus);
        // Builds the three unit rows in fixed order. A row's index is what DelayType stores and
        // sends, and what MainContent maps the server's unit name back to, so reordering this
        // array changes both ends.
        ArrayList<HashMap<String, String>> timeUnitItems = new ArrayList<>();
        String[] TimeUnitNames = new String[]{"ثانیه", "دقیقه", "ساعت"};
        for (String timeUnit : TimeUnitNames) {
            HashMap<String, String> timeUnitName = new HashMap<>();
            timeUnitName.put("Title", timeUnit);
            timeUnitItems.add(timeUnitName);
        }
        FillSpinnerItems Adapter = new FillSpinnerItems(timeUnitItems);
        timeStatusSpinner.setAdapter(Adapter);

        timeStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Called for the spinner's selection changes, including selections made from code
                // such as the setSelection in MainContent, so DelayType always follows the visible
                // row.
                DelayType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        radioGroup = MainView.findViewById(R.id.radio_group);
        //endregion
        //========================================================================================================================
        //Button Add Question
        Button btnAddQuestion =  MainView.findViewById(R.id.btnAddQuestion);
        btnAddQuestion.setTypeface(iransans);
        btnAddQuestion.setOnClickListener(view -> {
            // The question, the answer time and all four answer texts must be non-empty after
            // trimming. The description and all images are optional.
            if (TextUtils.isEmpty(QuestionText.getText().toString().trim()) || TextUtils.isEmpty(txtAnswerTime.getText().toString().trim()) || TextUtils.isEmpty(Answ1Text.getText().toString().trim()) || TextUtils.isEmpty(Answ2Text.getText().toString().trim()) || TextUtils.isEmpty(Answ3Text.getText().toString().trim()) || TextUtils.isEmpty(Answ4Text.getText().toString().trim())) {
                MessageBox("لطفاً ابتدا اطلاعات را کامل کنید");
            } else {
                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                final RadioButton radioButton = MainView.findViewById(selectedId);

                // Turns the checked button's label into "1" to "4" by matching its trimmed text. A
                // label matching none of the four cases leaves CorctAnsw empty, and that empty
                // string is sent as CorrectAnswer.
                String CorctAnsw = "";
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
                final String finalCorctAnsw = CorctAnsw;


                // The reachability check blocks the calling thread for up to 5 seconds before the
                // task starts or the error dialog appears.
                if (internetConnectionAvailable(5) == true) {
                    // Arguments follow the AddQuestion constructor order: question, answers one to
                    // four, answer time, description, correct answer. All texts are trimmed, and
                    // the images are read later from the fields.
                    new AddQuestion(QuestionText.getText().toString().trim(), Answ1Text.getText().toString().trim(), Answ2Text.getText().toString().trim(), Answ3Text.getText().toString().trim(), Answ4Text.getText().toString().trim(), txtAnswerTime.getText().toString().trim(), Description.getText().toString().trim(), finalCorctAnsw).execute();
                } else {
                    //Show an error dialog
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog);

                    TextView text1 = dialog.findViewById(R.id.txt_content);
                    TextView text2 = dialog.findViewById(R.id.txt_title);

                    text1.setTypeface(iransans);
                    text2.setTypeface(iransans);

                    Button retryBtn = dialog.findViewById(R.id.btn_refresh);
                    retryBtn.setTypeface(iransans);
                    // Retry starts the task and closes the dialog only when the check passes.
                    // Otherwise the dialog stays open, since it is non-cancelable and ignores
                    // outside touches.
                    retryBtn.setOnClickListener(v -> {
                        if (internetConnectionAvailable(5) == true) {
                            // Uses the field values as they are when retry is pressed, but the
                            // correct answer captured when save was pressed.
                            new AddQuestion(QuestionText.getText().toString().trim(), Answ1Text.getText().toString().trim(), Answ2Text.getText().toString().trim(), Answ3Text.getText().toString().trim(), Answ4Text.getText().toString().trim(), txtAnswerTime.getText().toString().trim(), Description.getText().toString().trim(), finalCorctAnsw).execute();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });

                    if (!isRemoving()) {
                        dialog.show();
                    }
                }
            }
        });

        // The background bitmap is requested at screen width by width / 0.5833333. For example, a
        // width of 1080 gives 1851.43, rounded to 1851 pixels tall.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        final int height;
        double widthValue = width;
        height = (int) Math.round(widthValue / 0.5833333);
        final LinearLayout mainContent = MainView.findViewById(R.id.mainContent);
        // Glide.with(this) ties the load to the fragment's lifecycle. The target sets the result
        // as the content layout's background, wrapped in a BitmapDrawable that uses the fragment's
        // resources.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        Resources res = getResources();
                        BitmapDrawable background = new BitmapDrawable(res, resource);
                        mainContent.setBackground(background);
                    }
                });

        // The top border height is width / 13.85167. For width 1080 that is about 77.97, which
        // rounds to 78 pixels.
        final int height2 = (int) Math.round(widthValue / 13.85167);
        final ImageView topBorder = MainView.findViewById(R.id.top_border);
        Glide.with(EditQuestion.this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height2))
                .into(topBorder);

        TextView txtTitle = MainView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);
        TextView sendNotifyTitle = MainView.findViewById(R.id.sendNotifyTitle);
        sendNotifyTitle.setTypeface(iransans);

        // The initial load is gated by the same 5-second lookup. On failure, the retry dialog
        // repeats the check and starts MainContent only once it passes.
        if (internetConnectionAvailable(5) == true) {
            new MainContent().execute();
        } else {
            //Show an error dialog
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView text1 = dialog.findViewById(R.id.txt_content);
            TextView text2 = dialog.findViewById(R.id.txt_title);

            text1.setTypeface(iransans);
            text2.setTypeface(iransans);

            Button retryBtn = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            retryBtn.setOnClickListener(v -> {
                if (internetConnectionAvailable(5) == true) {
                    new MainContent().execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            if (!isRemoving()) {
                dialog.show();
            }
        }
        return MainView;
    }

    //Check Internet connection Availability
    public boolean internetConnectionAvailable(int timeOut) {
        // Resolves a fixed host name on a worker thread and waits at most timeOut seconds for the
        // answer. An unknown host makes the task return null, and a timeout, interruption or
        // execution failure leaves inetAddress null, so all of these give false.
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    // Only a name lookup: no connection to the web service is opened. Success
                    // shows that the name resolved, not that the service will answer.
                    return InetAddress.getByName("quizhost.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // Shutting down after submit lets the submitted lookup run to the end but refuses
            // further tasks, so the worker thread ends once the lookup returns.
            executor.shutdown();
            // Blocks the calling thread (the UI thread for every caller here) until the lookup
            // finishes or timeOut seconds pass.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Ignore error and proceed!
        }
        return inetAddress != null && !inetAddress.equals("");
    }

    //Message Box
    private void MessageBox(String Msg) {
        // Inflates the custom toast layout and shows Msg in it in the iransans face. The toast is
        // built from the activity's base context, so the fragment must still be attached.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(Msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        // Placed at the bottom, 100 pixels up from the edge, for the long toast duration.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    // After select the image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used. A cancelled picker leaves every image field and preview
        // as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedMediaUri = data.getData();
            // Accepts only URIs whose string form contains "image"; any other result is silently
            // ignored.
            if (selectedMediaUri.toString().contains("image")) {
                //handle image
                if (requestCode == 1) {
                    final Uri pickedImageUri = data.getData();
                    // The path comes from GetUriPath; when that yields null, the URI's own path is
                    // used as a fallback. Loading then goes through a File built from that path.
                    String mPath = GetUriPath.getPath(getActivity(), pickedImageUri);
                    if (mPath == null) {
                        mPath = pickedImageUri.getPath();
                    }

                    if (mPath != null) {
                        File mFile = new File(mPath);
                        Glide.with(getActivity()).asBitmap()
                                .load(mFile)
                                .apply(new RequestOptions().override(width - 10, 500))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        final Bitmap pickedImage = resource;

                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        // Whatever the source format, the image is re-encoded as
                                        // JPEG at quality 80 before Base64 encoding.
                                        pickedImage.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                                        byte[] byteArray = byteArrayOutputStream.toByteArray();

                                        // imageLocation is read when Glide delivers the bitmap,
                                        // not when the picker returned. A value outside 0 to 4
                                        // matches no case, and the image is dropped.
                                        switch (imageLocation) {
                                            case 0:
                                                QuestionImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                                                questionImage.setImageBitmap(pickedImage);
                                                questionImage.setVisibility(View.VISIBLE);
                                                break;
                                            case 1:
                                                Answer1Img = Base64.encodeToString(byteArray, Base64.DEFAULT);

                                                Ans1Image.setImageBitmap(pickedImage);
                                                Ans1Image.setVisibility(View.VISIBLE);
                                                break;
                                            case 2:
                                                Answer2Img = Base64.encodeToString(byteArray, Base64.DEFAULT);

                                                Ans2Image.setImageBitmap(pickedImage);
                                                Ans2Image.setVisibility(View.VISIBLE);
                                                break;
                                            case 3:
                                                Answer3Img = Base64.encodeToString(byteArray, Base64.DEFAULT);

                                                Ans3Image.setImageBitmap(pickedImage);
                                                Ans3Image.setVisibility(View.VISIBLE);
                                                break;
                                            case 4:
                                                Answer4Img = Base64.encodeToString(byteArray, Base64.DEFAULT);

                                                Ans4Image.setImageBitmap(pickedImage);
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

    //Edit question URL API
    private class AddQuestion extends AsyncTask<String, Void, Void> {

        /**
         * Request texts captured on the UI thread when the task is created. The image strings,
         * DelayType and QuestionID are read from the fragment's fields later, on the background
         * thread.
         */
        String questionTxt, Desc, CorctAns, Ans1, Ans2, Ans3, Ans4, AnsTime;
        //Constructor
        AddQuestion(String questionText, String answer1, String answer2, String answer3, String answer4, String answerTime, String description, String correctAnswer) {
            this.questionTxt = questionText;
            this.Ans1 = answer1;
            this.Ans2 = answer2;
            this.Ans3 = answer3;
            this.Ans4 = answer4;
            this.AnsTime = answerTime;
            this.Desc = description;
            this.CorctAns = correctAnswer;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Reset first, so a failed call cannot leave the reply of an earlier edit for
            // onPostExecute to show.
            EditQuestionResult = null;
            //region Link to webservice
            String METHOD_NAME = "EditQuestionBank";
            String NAMESPACE = "http://quizhost.example/";
            String SOAP_ACTION = "http://quizhost.example/EditQuestionBank";
            // Method name and namespace must match the service's operation. SOAP_ACTION is the
            // namespace followed by the method name.
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            //endregion

            //region Add Parameters to call webservice
            PropertyInfo QuestionTextParam = new PropertyInfo();
            QuestionTextParam.setName("QuestionText");
            // Free texts are turned into UTF-8 bytes and then into Base64, so non-ASCII text
            // survives the SOAP encoding. MainContent decodes the server's copies the same way.
            QuestionTextParam.setValue(Base64.encodeToString(this.questionTxt.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT)); //ورود عبارت سوال
            request.addProperty(QuestionTextParam);

            PropertyInfo QuestionImageParam = new PropertyInfo();
            QuestionImageParam.setName("QuestionImage");
            // Images are already Base64 strings, so they are sent as they are, including null or
            // "" for a missing or deleted image.
            QuestionImageParam.setValue(QuestionImage); //ورود عکس سوال
            request.addProperty(QuestionImageParam);

            PropertyInfo QuestionIDParam = new PropertyInfo();
            QuestionIDParam.setName("QuestionID");
            QuestionIDParam.setValue(QuestionID); //QuestionID
            request.addProperty(QuestionIDParam);

            PropertyInfo AnswerOneParam = new PropertyInfo();
            AnswerOneParam.setName("AnswerOne");
            AnswerOneParam.setValue(Base64.encodeToString(this.Ans1.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT)); //AnswerOne
            request.addProperty(AnswerOneParam);

            PropertyInfo AnswerTwoParam = new PropertyInfo();
            AnswerTwoParam.setName("AnswerTwo");
            AnswerTwoParam.setValue(Base64.encodeToString(this.Ans2.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT)); //AnswerTwo
            request.addProperty(AnswerTwoParam);

            PropertyInfo AnswerThreeParam = new PropertyInfo();
            AnswerThreeParam.setName("AnswerThree");
            AnswerThreeParam.setValue(Base64.encodeToString(this.Ans3.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT)); //AnswerThree
            request.addProperty(AnswerThreeParam);

            PropertyInfo AnswerFourParam = new PropertyInfo();
            AnswerFourParam.setName("AnswerFour");
            AnswerFourParam.setValue(Base64.encodeToString(this.Ans4.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT)); //AnswerFour
            request.addProperty(AnswerFourParam);

            PropertyInfo DescriptionParam = new PropertyInfo();
            DescriptionParam.setName("Description");
            DescriptionParam.setValue(Base64.encodeToString(this.Desc.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(DescriptionParam);

            PropertyInfo CorrectAnswerParam = new PropertyInfo();
            CorrectAnswerParam.setName("CorrectAnswer");
            // A plain string from "1" to "4", or empty when no label matched.
            CorrectAnswerParam.setValue(this.CorctAns); //CorrectAnswer
            request.addProperty(CorrectAnswerParam);

            PropertyInfo AnswerTimeParam = new PropertyInfo();
            AnswerTimeParam.setName("AnswerTime");
            // The answer time is sent as typed and trimmed, without Base64 encoding.
            AnswerTimeParam.setValue(this.AnsTime); //AnswerTime
            request.addProperty(AnswerTimeParam);

            PropertyInfo AnswerTimeTypeParam = new PropertyInfo();
            AnswerTimeTypeParam.setName("AnswerTimeType");
            // Sent as an int spinner index. MainContent receives the unit as text instead, and
            // maps it back to an index.
            AnswerTimeTypeParam.setValue(DelayType); //AnswerTimeType
            request.addProperty(AnswerTimeTypeParam);

            PropertyInfo AnswerImageOneParam = new PropertyInfo();
            AnswerImageOneParam.setName("AnswerImageOne");
            AnswerImageOneParam.setValue(Answer1Img);
            request.addProperty(AnswerImageOneParam);

            PropertyInfo AnswerImageTwoParam = new PropertyInfo();
            AnswerImageTwoParam.setName("AnswerImageTwo");
            AnswerImageTwoParam.setValue(Answer2Img); //AnswerImageTwo
            request.addProperty(AnswerImageTwoParam);

            PropertyInfo AnswerImageThreeParam = new PropertyInfo();
            AnswerImageThreeParam.setName("AnswerImageThree");
            AnswerImageThreeParam.setValue(Answer3Img); //AnswerImageThree
            request.addProperty(AnswerImageThreeParam);

            PropertyInfo AnswerImageFourParam = new PropertyInfo();
            AnswerImageFourParam.setName("AnswerImageFour");
            AnswerImageFourParam.setValue(Answer4Img);
            request.addProperty(AnswerImageFourParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // A fixed string value sent in both calls of this class.
            RoleIDParam.setValue("7"); //RoleID
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN"); //Security
            request.addProperty(SecurityParam);//endregion

            //region Use SoapSerializationenevelope class for making it
            // enevlope of request using SoapSerializationEnvelope constructor
            // here we have used Soap version 1.1
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet set to true makes ksoap2 write the request in the style that .NET ASMX
            // services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            //endregion

            //region MakeCall

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://quizhost.example/webservice/service.asmx");
            try {
                // Any failure here is caught and printed and leaves EditQuestionResult null. This
                // covers network errors, SOAP faults, and a response that is not a SoapPrimitive,
                // which fails the cast.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                EditQuestionResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //endregion

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // The progress box is closed before the isAdded check, so it never stays up when the
            // fragment is detached while the call is running.
            if (progDailog2 != null && progDailog2.isShowing())//Close the progress dialog after retrieving data from soap
            {
                progDailog2.dismiss();
            }
            if (!isAdded()) return;

            //check the result is not empty
            if (!TextUtils.isEmpty(EditQuestionResult)) {
                // Only the exact reply "OK" counts as success. The user then sees a confirmation
                // toast and is taken back one back-stack entry.
                if (EditQuestionResult.equals("OK")) {
                    MessageBox("سوال شما با موفقیت ویرایش شد");
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    // Any other non-empty reply is shown to the user verbatim as the message.
                    MessageBox(EditQuestionResult);
                }
            } else
                MessageBox("ارتباط شما با اینترنت قطع شده است");
        }

        @Override
        protected void onPreExecute() {
            //Show the progress dialog
            if (!isRemoving()) {
                // Runs on the UI thread before doInBackground, so the progress box is up during
                // the network call.
                progDailog2.show();
            }
        }
    }


    //Main Content URL API
    private class MainContent extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... arg0) {
            // Reset so an empty or failed call leads to the connection message rather than parsing
            // a previous reply.
            QuestionResult = null;
            //region Link to webservice
            String METHOD_NAME = "SelectOneQuestion";
            String NAMESPACE = "http://quizhost.example/";
            String SOAP_ACTION = "http://quizhost.example/SelectOneQuestion";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            //endregion

            //region Add Parameters to call webservice
            PropertyInfo QuestionIDParam = new PropertyInfo();
            QuestionIDParam.setName("QuestionID");
            QuestionIDParam.setValue(QuestionID); //QuestionID
            request.addProperty(QuestionIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7"); //RoleID
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN"); //Security
            request.addProperty(SecurityParam);//endregion

            //region Use SoapSerializationenevelope class for making it
            // enevlope of request using SoapSerializationEnvelope constructor
            // here we have used Soap version 1.1
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            //endregion

            //region MakeCall
            HttpTransportSE se = new HttpTransportSE("https://quizhost.example/webservice/service.asmx");
            try {
                se.call(SOAP_ACTION, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // On any exception, QuestionResult stays null.
                QuestionResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //endregion

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (progDailog != null && progDailog.isShowing())//Close the progress dialog after retrieving data from soap
            {
                progDailog.dismiss();
            }
            // Stops when the fragment is no longer attached, because the steps below need the
            // activity for Glide and toasts.
            if (!isAdded()) return;

            //check the result is not empty
            if (!TextUtils.isEmpty(QuestionResult)) {
                try {
                    // Expects a JSON object. getString throws when a key is missing, which stops
                    // the fill at that point, and fields set before that key keep their new
                    // values.
                    JSONObject jobj = new JSONObject(QuestionResult);

                    //Question text
                    QuestionText.setText(new String(Base64.decode(jobj.getString("QuestionText"), Base64.DEFAULT), Charset.forName("UTF-8")));
                    Answ1Text.setText(new String(Base64.decode(jobj.getString("AnswerOne"), Base64.DEFAULT), Charset.forName("UTF-8")));
                    Answ2Text.setText(new String(Base64.decode(jobj.getString("AnswerTwo"), Base64.DEFAULT), Charset.forName("UTF-8")));
                    Answ3Text.setText(new String(Base64.decode(jobj.getString("AnswerThree"), Base64.DEFAULT), Charset.forName("UTF-8")));
                    Answ4Text.setText(new String(Base64.decode(jobj.getString("AnswerFour"), Base64.DEFAULT), Charset.forName("UTF-8")));
                    Description.setText(new String(Base64.decode(jobj.getString("Description"), Base64.DEFAULT), Charset.forName("UTF-8")));


                    // Images are filled only when non-empty. The raw Base64 string is stored, so
                    // an image the user leaves alone is sent back byte-for-byte, and the preview
                    // becomes visible before Glide delivers its bitmap.
                    if (!TextUtils.isEmpty(jobj.getString("AnswerFourImage"))) {
                        Answer4Img = jobj.getString("AnswerFourImage");
                        Ans4Image.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(Base64.decode(jobj.getString("AnswerFourImage"), Base64.DEFAULT))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        Ans4Image.setImageBitmap(resource);
                                    }
                                });
                    }

                    if (!TextUtils.isEmpty(jobj.getString("AnswerThreeImage"))) {
                        Answer3Img = jobj.getString("AnswerThreeImage");
                        Ans3Image.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(Base64.decode(jobj.getString("AnswerThreeImage"), Base64.DEFAULT))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        Ans3Image.setImageBitmap(resource);
                                    }
                                });
                    }

                    if (!TextUtils.isEmpty(jobj.getString("AnswerTwoImage"))) {
                        Answer2Img = jobj.getString("AnswerTwoImage");
                        Ans2Image.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(Base64.decode(jobj.getString("AnswerTwoImage"), Base64.DEFAULT))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        Ans2Image.setImageBitmap(resource);
                                    }
                                });
                    }

                    if (!TextUtils.isEmpty(jobj.getString("AnswerOneImage"))) {
                        Answer1Img = jobj.getString("AnswerOneImage");
                        Ans1Image.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(Base64.decode(jobj.getString("AnswerOneImage"), Base64.DEFAULT))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        Ans1Image.setImageBitmap(resource);
                                    }
                                });
                    }

                    if (!TextUtils.isEmpty(jobj.getString("QuestionImage"))) {
                        QuestionImage = jobj.getString("QuestionImage");
                        questionImage.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(Base64.decode(jobj.getString("QuestionImage"), Base64.DEFAULT))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        questionImage.setImageBitmap(resource);
                                    }
                                });
                    }

                    // Checks the radio button for "1" to "4". Any other value checks no button,
                    // and the group keeps its previous state.
                    switch (jobj.getString("CorrectAnswer")) {
                        case "1":
                            radio1.setChecked(true);
                            break;
                        case "2":
                            radio2.setChecked(true);
                            break;
                        case "3":
                            radio3.setChecked(true);
                            break;
                        case "4":
                            radio4.setChecked(true);
                            break;
                    }

                    // The answer time is plain text in the reply, unlike the Base64 fields above.
                    txtAnswerTime.setText(jobj.getString("AnswerTime"));

                    // post() delays setSelection until after work already queued on the spinner's
                    // thread. The first unit name maps to 0, the second to 1, and any other value
                    // to 2, and the resulting selection callback updates DelayType. A failure is
                    // swallowed and keeps the current selection.
                    timeStatusSpinner.post(() -> {
                        try {
                            timeStatusSpinner.setSelection(jobj.getString("AnswerTimeType").equals("ثانیه") ? 0 : jobj.getString("AnswerTimeType").equals("دقیقه") ? 1 : 2);
                        } catch (Exception e) {

                        }
                    });

                } catch (Exception es) {
                    // Any parse or decode error is only printed. The form keeps whatever was
                    // filled before the error.
                    es.printStackTrace();
                }
            } else
                MessageBox("ارتباط شما با اینترنت قطع شده است");
        }

        @Override
        protected void onPreExecute() {
            //Show the progress dialog
            if (!isRemoving()) {
                // Shown before the lookup call, and closed in onPostExecute whether the call
                // succeeds or fails.
                progDailog.show();
            }
        }
    }

}
