/*
 * An editing screen that lays a front photo over a background the user can swap and move, adds
 * draggable picture stickers and editable text labels, then flattens the page into a PNG file.
 * Four bottom panels (background, sticker, filter, text) are opened by onClickBtn and closed one
 * at a time by onBackPressed, which asks before leaving only when no panel is open. The static
 * bitmapFront is read here but never set here: it feeds the front image, the filter thumbnails and
 * every filter run. Each text label is a TextViewLabel child of flPage, and its view id is its
 * index in arrayListTextLabel, which stores that label's font position and colour-bar position.
 * Done captures flPage on the UI thread, writes the file on a background thread, then opens the
 * viewer screen.
 */
package com.lordatia.militarymanphotosuit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.lordatia.militarymanphotosuit.common.Utilities;
import com.lordatia.militarymanphotosuit.image_filter.EffectPack;
import com.lordatia.militarymanphotosuit.image_filter.imageprocessors.Filter;
import com.lordatia.militarymanphotosuit.image_filter.utils.ThumbItem;
import com.lordatia.militarymanphotosuit.image_filter.utils.ThumbManager;
import com.lordatia.militarymanphotosuit.label.BitmapStickerIcon;
import com.lordatia.militarymanphotosuit.label.DeleteIconEvent;
import com.lordatia.militarymanphotosuit.label.DrawableSticker;
import com.lordatia.militarymanphotosuit.label.LabelView;
import com.lordatia.militarymanphotosuit.label.Sticker;
import com.lordatia.militarymanphotosuit.label.StickerIconEvent;
import com.lordatia.militarymanphotosuit.label.ZoomIconEvent;
import com.lordatia.militarymanphotosuit.label.textlabel.TextViewLabel;
import com.lordatia.militarymanphotosuit.ml_touch.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DecorationActivity extends AppCompatActivity {

    Context mCtx;
    /**
     * Shared through static fields, so other screens can hand bitmaps in and out without intents.
     * bitmapBg is replaced each time a background thumbnail or a cropped gallery image is applied.
     */
    public static Bitmap bitmapFront, bitmapBg;

    /**
     * Absolute file paths sorted without regard to case; the adapters bind by position in these
     * lists.
     */
    ArrayList<String> arrayListBg;
    ArrayList<String> arrayListLabel;
    ArrayList<ThumbItem> arrayListFilter;

    FrameLayout flPage;
    ImageView imgBg, imgBackground, imgLabel, imgFilter, imgLockFront, imgFront, imgTextLabel;
    LinearLayout llBg, llLabel, llFilter, llTextLabel;
    RecyclerView rvBg, rvLabel, rvFilter, rvTextLabelFont;
    BgAdpt bgAdpt;


    /**
     * The layout-time transform of imgBg, captured in findView before any gesture can change it,
     * and reapplied whenever a new background is set so that it starts unmoved and unscaled.
     */
    float pivotX, pivotY, translationX, translationY, scaleX, scaleY, rotation, rotationX, rotationY;

    static {
        // Runs once when the class is first initialised, before any instance exists; if the native
        // library cannot be found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Display size in pixels, read in findView and used only to place new text labels near the
     * centre of the screen.
     */
    private int height, width;

    LabelView labelView;
    /**
     * The text label being edited, set when one is created or touched. Its id selects its entry in
     * arrayListTextLabel for the colour bar and the font list.
     */
    TextViewLabel textViewLabel;

    /**
     * Delete, resize and rotate icons, built once and reapplied to labelView each time a sticker
     * is selected or added.
     */
    List<BitmapStickerIcon> listLabelIcon;

    InterstitialAd umInterstitialAd;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration);

        // Loading starts in onCreate so that an ad may be ready by the time the image is saved;
        // the listener loads a fresh one after each close, because a shown interstitial cannot be
        // shown again.
        MobileAds.initialize(DecorationActivity.this, getString(R.string.ad_id_app));
        umInterstitialAd = new InterstitialAd(this);
        umInterstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        umInterstitialAd.loadAd(new AdRequest.Builder().build());
        umInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                umInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        findView();
    }

    ColorSeekBar colorSeekbarLabel;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void findView() {

        // Kept as a field because the inner adapters, listeners and async tasks all use it as
        // their Context.
        mCtx = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        imgLockFront = findViewById(R.id.imgLockFront);
        flPage = findViewById(R.id.flPage);
        labelView = findViewById(R.id.labelView);
        imgBg = findViewById(R.id.imgBg);
        imgFront = findViewById(R.id.imgFront);
        imgBackground = findViewById(R.id.imgBackground);
        imgLabel = findViewById(R.id.imgLabel);
        imgTextLabel = findViewById(R.id.imgTextLabel);
        imgFilter = findViewById(R.id.imgFilter);
        llBg = findViewById(R.id.llBg);
        rvBg = findViewById(R.id.rvBg);
        llLabel = findViewById(R.id.llLabel);
        rvLabel = findViewById(R.id.rvLabel);
        llFilter = findViewById(R.id.llFilter);
        rvFilter = findViewById(R.id.rvFilter);
        llTextLabel = findViewById(R.id.llTextLabel);
        rvTextLabelFont = findViewById(R.id.rvTextLabelFont);
        colorSeekbarLabel = findViewById(R.id.colorSeekbarLabel);
        // Snapshot taken before the touch listeners are attached, so it holds the layout values
        // and not a user's gesture.
        pivotX = imgBg.getPivotX();
        pivotY = imgBg.getPivotY();
        scaleX = imgBg.getScaleX();
        scaleY = imgBg.getScaleY();
        translationX = imgBg.getTranslationX();
        translationY = imgBg.getTranslationY();
        rotation = imgBg.getRotation();
        rotationX = imgBg.getRotationX();
        rotationY = imgBg.getRotationY();

        // At start only the front image gets MultiTouchListener; the background gets the plain
        // listener, so it reacts to taps but cannot be moved until the lock button swaps the two.
        imgFront.setOnTouchListener(new MultiTouchListener(onTouchListener()));
        imgBg.setOnTouchListener(onTouchListener());

        imgFront.setImageBitmap(bitmapFront);

        // prepareLabelView must run before the panels can be used, because it builds
        // arrayListTextLabel and the font list that the text branch of onClickBtn reads.
        prepareLabelView();
        getBg();
        getLabel();
        // Posted rather than run in place, so the filter list is filled after onCreate returns.
        getEffectImage();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    ArrayList<HashMap<String, Integer>> arrayListTextLabel;
    ArrayList<String> arrayListTextLabelFont;
    TextLabelFontAdpt textLabelFontAdpt;

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void prepareLabelView() {
        // One map per text label, indexed by the label's view id, holding "font" (a position in
        // arrayListTextLabelFont) and "color" (a colour-bar position).
        arrayListTextLabel = new ArrayList<>();

        arrayListTextLabelFont = new ArrayList<>();
        // Font files are listed from the app's data folder; when the folder is absent the list
        // stays empty.
        File file = new File(Utilities.DIR_PATH + "/font");
        if (file.exists()) {
            String[] list = file.list();
            for (String str : list) {
                File file1 = new File(file.getPath() + "/" + str);
                arrayListTextLabelFont.add(file1.getAbsolutePath());
            }
        }
        // Sorted so that a stored "font" position always points at the same file while the screen
        // is open.
        Collections.sort(arrayListTextLabelFont, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        rvTextLabelFont.setLayoutManager(new LinearLayoutManager(DecorationActivity.this, LinearLayoutManager.HORIZONTAL, false));
        textLabelFontAdpt = new TextLabelFontAdpt();
        rvTextLabelFont.setAdapter(textLabelFontAdpt);

        // 30 dp in pixels: the density is multiplied first and cast after, so 2.75 gives 82 px.
        int dp_30 = (int) (Utilities.getDp(mCtx) * 30);
        // Each icon is scaled to a 30 dp square, so all three have the same on-screen size
        // whatever their source size.
        Bitmap delete = getBitmap(mCtx, R.drawable.ic_sticker_close);
        Drawable deleteIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(delete, dp_30, dp_30, true));
        final BitmapStickerIcon deleteIconView = new BitmapStickerIcon(deleteIcon, 0);
        deleteIconView.setIconEvent(new DeleteIconEvent());

        Bitmap rotate = getBitmap(mCtx, R.drawable.ic_sticker_rotate);
        Drawable rotateIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(rotate, dp_30, dp_30, true));
        // Rotates the current sticker while dragged.
        final BitmapStickerIcon rotateIconView = new BitmapStickerIcon(rotateIcon, 1);
        rotateIconView.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(LabelView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionMove(LabelView stickerView, MotionEvent event) {
                stickerView.rotateSticker(event);
            }

            @Override
            public void onActionUp(LabelView stickerView, MotionEvent event) {
                if (stickerView.getOnStickerOperationListener() != null) {
                    stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
                }
            }
        });

        Bitmap resize = getBitmap(mCtx, R.drawable.ic_sticker_resize);
        Drawable resizeIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(resize, dp_30, dp_30, true));
        final BitmapStickerIcon resizeIconView = new BitmapStickerIcon(resizeIcon, 3);
        resizeIconView.setIconEvent(new ZoomIconEvent());

        // The order of this list is the order in which the icons are handed to labelView.
        listLabelIcon = Arrays.asList(deleteIconView, resizeIconView, rotateIconView);

        labelView.setIcons(listLabelIcon);
        labelView.setOnStickerOperationListener(new LabelView.OnStickerOperationListener() {
            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                // Selecting a sticker ends text editing first, so only one kind of item looks
                // selected. The border and icons are then restored, because removeIconsAndBorder
                // may have cleared them earlier.
                disableAllTxtLabel();

                labelView.showBorder();

                labelView.setIcons(listLabelIcon);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }


            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

        });

        setKeyboardVisibility();

        // The bar position is stored rather than the colour, so that reselecting the label can
        // move the slider back with setColorBarPosition. hm is the same map held in the list, so
        // the set call stores it back under the same index.
        colorSeekbarLabel.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                HashMap<String, Integer> hm = arrayListTextLabel.get(textViewLabel.getId());
                textViewLabel.setColorText(color);
                hm.put("color", colorBarPosition);
                arrayListTextLabel.set(textViewLabel.getId(), hm);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return getBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        // Draws the vector at its intrinsic pixel size on an ARGB_8888 bitmap; callers scale the
        // result afterwards.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    private void getEffectImage() {
        // A Handler made on the main thread posts to the main looper, so the thumbnail work runs
        // on the UI thread after onCreate has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that thumbnails from an earlier run of this screen are not
                // listed again.
                ThumbManager.clearThumbs();
                List<Filter> filterPack = EffectPack.getFilterPack(getApplicationContext());
                for (Filter filter : filterPack) {
                    ThumbItem thumbItem = new ThumbItem();
                    // Every thumbnail starts from the same front bitmap; processThumbs produces
                    // the list the filter adapter shows.
                    thumbItem.image = bitmapFront;
                    thumbItem.filter = filter;
                    ThumbManager.addThumb(thumbItem);
                }

                // Positions in this list are what rvFilter's tag and setFilter use.
                arrayListFilter = ThumbManager.processThumbs(mCtx);

                rvFilter.setLayoutManager(new LinearLayoutManager(mCtx, LinearLayoutManager.HORIZONTAL, false));
                rvFilter.setAdapter(new FilterAdpt());
            }
        });
    }

    /**
     * Detects the soft keyboard by comparing the root view height with the visible window frame,
     * and ends text editing when the keyboard closes.
     */
    private void setKeyboardVisibility() {

        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // 148 dp on API 21 and above, 100 dp below.
            private final int estimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // Converted on each layout pass. At a density of 3, 148 dp is 444 px; a root of
                // 2160 px with a visible frame of 1300 px gives a difference of 860 and counts as
                // open.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, estimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isOpen = heightDiff >= estimatedKeyboardHeight;
                // Only a change between open and closed is acted on, so repeated layout passes
                // with the keyboard in the same state do nothing.
                if (isOpen == alreadyOpen) {
                    return;
                }
                alreadyOpen = isOpen;
                // Keyboard was hidden
                if (!alreadyOpen) {
                    disableAllTxtLabel();
                }
            }
        });
    }

    /**
     * Builds the sorted list of background overlay files. The adapter parses rvBg's tag as an
     * integer, so that tag must already hold a number when rows are bound.
     */
    private void getBg() {
        arrayListBg = new ArrayList<>();
        File file = new File(Utilities.DIR_PATH + "/bg_overlay");
        if (file.exists()) {
            String[] list = file.list();
            for (String str : list) {
                File file1 = new File(file.getPath() + "/" + str);
                arrayListBg.add(file1.getPath());
            }
        }
        Collections.sort(arrayListBg, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        rvBg.setLayoutManager(new LinearLayoutManager(DecorationActivity.this, LinearLayoutManager.HORIZONTAL, false));
        bgAdpt = new BgAdpt();
        rvBg.setAdapter(bgAdpt);
    }

    /**
     * Builds the sorted list of sticker image files and binds it to the sticker strip.
     */
    private void getLabel() {
        arrayListLabel = new ArrayList<>();
        File file = new File(Utilities.DIR_PATH + "/label");
        if (file.exists()) {
            String[] list = file.list();
            for (String str : list) {
                File file1 = new File(file.getPath() + "/" + str);
                arrayListLabel.add(file1.getPath());
            }
        }
        Collections.sort(arrayListLabel, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        rvLabel.setLayoutManager(new LinearLayoutManager(DecorationActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rvLabel.setAdapter(new LabelAdpt());
    }

    /**
     * Returns false in every case, so the touch is never consumed. When this listener is wrapped
     * in MultiTouchListener, the gesture handling stays there; this part only reacts to
     * ACTION_DOWN.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == imgFront || v == imgBg) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A press on either image closes the sticker panel, ends text editing and
                        // hides the sticker selection chrome.
                        if (llLabel.getVisibility() == View.VISIBLE) {
                            onBackPressed();
                        }

                        disableAllTxtLabel();
                        labelView.removeIconsAndBorder();
                    }
                    return false;
                } else {
                    return false;
                }
            }
        };
    }

    public void onClickBtn(View view) {
        // Every button except the text button deselects text labels and stickers;
        // disableAllTxtLabel also hides the text panel.
        if (view.getId() != R.id.imgTextLabel) {
            disableAllTxtLabel();
            labelView.removeIconsAndBorder();
        }
        if (view.getId() == R.id.imgBackground) {
            // Each panel branch first closes any other open panel. onBackPressed hides only the
            // first visible panel, so one call is enough while at most one panel is open.
            if (llLabel.getVisibility() == View.VISIBLE || llFilter.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }

            if (llBg.getVisibility() == View.VISIBLE) {
                onBackPressed();
            } else {
                imgBackground.setImageResource(R.drawable.img_bg_presed);
                llBg.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.imgLabel) {
            if (llBg.getVisibility() == View.VISIBLE || llFilter.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }

            if (llLabel.getVisibility() == View.VISIBLE) {
                onBackPressed();
            } else {
                imgLabel.setImageResource(R.drawable.img_sticker_presed);
                llLabel.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.imgTextLabel) {

            if (llBg.getVisibility() == View.VISIBLE || llLabel.getVisibility() == View.VISIBLE || llFilter.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }

            if (llTextLabel.getVisibility() == View.VISIBLE) {
                onBackPressed();
            } else {
                disableAllTxtLabel();
                imgTextLabel.setImageResource(R.drawable.img_text_presed);
                llTextLabel.setVisibility(View.VISIBLE);

                // Each opening of the text panel creates a new label. Its id is the current list
                // size, so it matches the index at which its map is added below: with labels 0 and
                // 1 present, the new one gets id 2 and its map goes to index 2.
                textViewLabel = new TextViewLabel(mCtx, onButtonClickListener());
                textViewLabel.setColorText(colorSeekbarLabel.getColor());
                textViewLabel.setTypeface(Typeface.createFromFile(arrayListTextLabelFont.get(0)));
                textViewLabel.setId(arrayListTextLabel.size());
                flPage.addView(textViewLabel);
                // The margins are changed on the params object after addView. When the params hold
                // a pixel width of 600 on a 1080 px screen, the left margin becomes 240 and the
                // label sits centred.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textViewLabel.getLayoutParams();
                layoutParams.topMargin = (height / 2) - layoutParams.height;
                layoutParams.leftMargin = (width - layoutParams.width) / 2;

                HashMap<String, Integer> hmParam = new HashMap<>();
                // New labels start with the first sorted font and colour-bar position 80; the
                // slider is moved to match so that the panel shows the label's state.
                hmParam.put("font", 0);
                hmParam.put("color", 80);
                arrayListTextLabel.add(hmParam);

                colorSeekbarLabel.setColorBarPosition(80);
                textLabelFontAdpt.notifyDataSetChanged();
                rvTextLabelFont.scrollToPosition(0);
            }
        } else if (view.getId() == R.id.imgFilter) {
            if (llBg.getVisibility() == View.VISIBLE || llLabel.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }
            if (llFilter.getVisibility() == View.VISIBLE) {
                onBackPressed();
            } else {
                imgFilter.setImageResource(R.drawable.img_effect_presed);
                llFilter.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.imgLockFront) {
            // The tag works as a two-state switch. "0" gives gestures to the front image and
            // freezes the background, anything else does the reverse, and the animation marks the
            // layer that can now move.
            if (imgLockFront.getTag().toString().equals("0")) {
                imgLockFront.setTag("1");
                imgLockFront.setImageResource(R.drawable.ic_unlock);
                imgFront.setOnTouchListener(new MultiTouchListener(onTouchListener()));
                imgBg.setOnTouchListener(null);

                imgFront.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.hybrid_anim));
            } else {
                imgLockFront.setTag("0");
                imgLockFront.setImageResource(R.drawable.ic_lock);
                imgBg.setOnTouchListener(new MultiTouchListener(onTouchListener()));
                imgFront.setOnTouchListener(null);

                imgBg.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.hybrid_anim));
            }
        } else if (view.getId() == R.id.llBgGallery) {
            // Request code 101 leads to onActivityResult, which sends the picked image on to
            // cropping.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Callbacks shared by every text label, which report touches and close events back to this
     * activity.
     */
    private TextViewLabel.OnButtonClickListener onButtonClickListener() {
        return new TextViewLabel.OnButtonClickListener() {

            @Override
            public void onTouch(TextViewLabel textLabel) {
                if (llBg.getVisibility() == View.VISIBLE || llLabel.getVisibility() == View.VISIBLE || llFilter.getVisibility() == View.VISIBLE) {
                    onBackPressed();
                }
                // The touched label becomes the current one before the font list is rebound,
                // because the font adapter reads the current label's map.
                textViewLabel = textLabel;
                labelView.removeIconsAndBorder();
                // This call also hides the text panel; the panel is shown again at the end of this
                // method, so the order of these steps matters.
                disableAllTxtLabel();
                textLabelFontAdpt.notifyDataSetChanged();
                // Scrolls to and highlights the label's saved font and colour-bar positions.
                rvTextLabelFont.scrollToPosition(arrayListTextLabel.get(textViewLabel.getId()).get("font"));
                colorSeekbarLabel.setColorBarPosition(arrayListTextLabel.get(textViewLabel.getId()).get("color"));
                imgTextLabel.setImageResource(R.drawable.img_text_presed);
                llTextLabel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClose(TextViewLabel label) {
                disableAllTxtLabel();
            }
        };
    }

    /**
     * For every text label on the page, hides the keyboard if a view has focus and calls
     * disableAll. An empty label gets placeholder text, so it stays visible and can be tapped.
     */
    public void disableAllTxtLabel() {
        TextViewLabel textViewLabel;
        int children = flPage.getChildCount();
        for (int i = 0; i < children; i++) {
            if (flPage.getChildAt(i) instanceof TextViewLabel) {
                View view = ((Activity) mCtx).getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                textViewLabel = findViewById(flPage.getChildAt(i).getId());
                textViewLabel.disableAll();
                // The placeholder must match the text removeTxtLabel looks for, or empty labels
                // would be kept in the saved image.
                if (textViewLabel.textViewArt.getText().toString().isEmpty())
                    textViewLabel.setText("Double Tap To Write Text");
            }
        }
        imgTextLabel.setImageResource(R.drawable.img_text_unpresed);
        llTextLabel.setVisibility(View.GONE);
    }

    @SuppressLint("StaticFieldLeak")
    private void imageDone() {
        // Saves the composed page as a PNG, then opens the viewer screen.
        new AsyncTask<Void, Void, File>() {
            ProgressDialog progressDialog;
            Bitmap selectedImage;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(mCtx);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Placeholder labels and the sticker chrome are removed before the capture, so
                // they do not appear in the output. The capture runs here because it needs the UI
                // thread.
                disableAllTxtLabel();
                removeTxtLabel();
                labelView.removeIconsAndBorder();

                selectedImage = Utilities.convertViewToBitmap(flPage);
            }

            @Override
            protected File doInBackground(Void... voids) {

                // Written to a folder named after the app at the root of external storage, created
                // here on first use.
                File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
                if (!myDir.exists()) {
                    myDir.mkdir();
                }
                // The millisecond timestamp makes each file name new, so repeated saves do not
                // overwrite each other.
                String name = "IMG-" + System.currentTimeMillis() + ".png";
                File file = new File(myDir, name);
                try {
                    file.createNewFile();

                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // PNG is lossless, so Bitmap.compress ignores the quality value of 50 for
                        // this format.
                        selectedImage.compress(Bitmap.CompressFormat.PNG, 50, out);
                        out.flush();
                    }

                    // Registers the file with the media scanner so that gallery apps can see it.
                    MediaScannerConnection.scanFile(mCtx, new String[]{file.getAbsolutePath()}, new String[]{"image/*"}, null);

                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only after an IOException; onPostExecute then shows a retry message
                // instead of opening the viewer.
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                progressDialog.dismiss();
                if (file != null) {
                    // Opens the viewer, closes this screen, shows the interstitial if one has
                    // loaded, and finishes the earlier editor screen through its static context.
                    Intent intent = new Intent(mCtx, PViewActivity.class);
                    intent.putExtra("imagePath", file.getPath());
                    intent.putExtra("isFromEditor", true);
                    startActivity(intent);
                    finish();

                    if (umInterstitialAd.isLoaded()) {
                        umInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial ads wasn't loaded.");
                    }

                    ((Activity) CameraEditorActivity.mCtx).finish();

                } else {
                    Toast.makeText(mCtx, "Try again", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }

    /**
     * Removes every label that still shows the placeholder. After each removal the children shift,
     * so the method calls itself to scan the page again from the start.
     */
    public void removeTxtLabel() {
        TextViewLabel textViewLabel;
        int children = flPage.getChildCount();
        for (int i = 0; i < children; i++) {
            if (flPage.getChildAt(i) instanceof TextViewLabel) {
                textViewLabel = findViewById(flPage.getChildAt(i).getId());

                if (textViewLabel.textViewArt.getText().toString().equals("Double Tap To Write Text")) {
                    flPage.removeView(textViewLabel);
                    removeTxtLabel();
                }
            }
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickDone(View view) {
        imageDone();
    }

    @SuppressLint("StaticFieldLeak")
    private void setFilter(final int position) {
        new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(mCtx);
                progressDialog.setMessage("Applying");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                return arrayListFilter.get(position).filter.processFilter(bitmapFront.copy(Bitmap.Config.ARGB_8888, true));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                progressDialog.dismiss();
                imgFront.setImageBitmap(bitmap);
            }
        }.execute();
    }

    /**
     * Strip of filter thumbnails. rvFilter's tag holds the selected position as a string; that row
     * gets a black border, and tapping it again does nothing.
     */
    private class FilterAdpt extends RecyclerView.Adapter<FilterAdpt.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterAdpt.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, null));
        }

        @Override
        public void onBindViewHolder(@NonNull FilterAdpt.Holder holder, final int position) {
            holder.imgFilter.setImageBitmap(arrayListFilter.get(position).image);
            holder.imgFilter.setBackgroundColor(getResources().getColor(R.color.white));

            if (Integer.parseInt(rvFilter.getTag().toString()) == position) {
                holder.llBorder.setBackgroundColor(getResources().getColor(R.color.black));
            } else {
                holder.llBorder.setBackgroundColor(0);
            }

            holder.llBase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Integer.parseInt(rvFilter.getTag().toString()) == position) {
                        return;
                    }
                    // The selection is stored before the filter starts, and all rows are rebound
                    // so that the old border is cleared and the new one drawn.
                    rvFilter.setTag("" + position);
                    setFilter(position);
                    FilterAdpt.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListFilter.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            LinearLayout llBase, llBorder;
            ImageView imgFilter;

            Holder(@NonNull View itemView) {
                super(itemView);
                llBase = itemView.findViewById(R.id.llBase);
                llBorder = itemView.findViewById(R.id.llBorder);
                imgFilter = itemView.findViewById(R.id.imgFrame);

                // The thumbnail is sized to 70 x 80 dp, which is 210 x 240 px at a density of 3.
                int width = (int) (70 * Utilities.getDp(mCtx));
                int height = (int) (80 * Utilities.getDp(mCtx));

                imgFilter.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
        }
    }


    /**
     * Strip of sticker images. Tapping one decodes the file with 150, 150 passed to
     * Utilities.decodeFile and adds it to labelView as a new selected sticker.
     */
    private class LabelAdpt extends RecyclerView.Adapter<LabelAdpt.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, null));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int position) {

            Glide.with(mCtx).load(Uri.parse("file://" + arrayListLabel.get(position))).into(holder.imgLabel);

            holder.llBorder.setBackgroundResource(R.drawable.rect2);

            holder.llBase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        File file = new File(arrayListLabel.get(position));
                        Bitmap bitmap = Utilities.decodeFile(file, 150, 150);

                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        DrawableSticker sticker = new DrawableSticker(drawable);
                        labelView.addSticker(sticker);
                        labelView.showBorder();
                        labelView.setIcons(listLabelIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListLabel.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            LinearLayout llBase, llBorder;
            ImageView imgLabel;

            Holder(@NonNull View itemView) {
                super(itemView);
                llBase = itemView.findViewById(R.id.llBase);
                llBorder = itemView.findViewById(R.id.llBorder);
                imgLabel = itemView.findViewById(R.id.imgFrame);
                // Each cell is a 62 dp square with 1 px side margins, and the image inside is 2 px
                // smaller.
                int dp_62 = (int) (62 * Utilities.getDp(mCtx));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp_62, dp_62);
                layoutParams.setMargins(1, 0, 1, 0);
                llBase.setLayoutParams(layoutParams);
                imgLabel.setLayoutParams(new LinearLayout.LayoutParams(dp_62 - 2, dp_62 - 2));
            }
        }
    }

    /**
     * Strip of background overlays, with the selected position kept in rvBg's tag like the filter
     * strip.
     */
    private class BgAdpt extends RecyclerView.Adapter<BgAdpt.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, null));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int position) {
            Glide.with(mCtx).load(Uri.parse("file://" + arrayListBg.get(position))).into(holder.imgBg);

            if (Integer.parseInt(rvBg.getTag().toString()) == position) {
                holder.llBorder.setBackgroundColor(getResources().getColor(R.color.black));
            } else {
                holder.llBorder.setBackgroundColor(0);
            }

            holder.llBase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected row is ignored, except for position 0, which is applied
                    // again on every tap.
                    if (Integer.parseInt(rvBg.getTag().toString()) == position && position != 0) {
                        return;
                    }
                    rvBg.setTag("" + position);
                    // The full file is decoded, and imgBg's transform is reset to the layout
                    // snapshot so that the new background is not moved or scaled.
                    bitmapBg = BitmapFactory.decodeFile(arrayListBg.get(position));
                    imgBg.setImageBitmap(bitmapBg);
                    imgBg.setPivotX(pivotX);
                    imgBg.setPivotY(pivotY);
                    imgBg.setScaleX(scaleX);
                    imgBg.setScaleY(scaleY);
                    imgBg.setTranslationX(translationX);
                    imgBg.setTranslationY(translationY);
                    imgBg.setRotation(rotation);
                    imgBg.setRotationX(rotationX);
                    imgBg.setRotationY(rotationY);
                    imgBg.invalidate();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListBg.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            LinearLayout llBase, llBorder;
            ImageView imgBg;

            Holder(@NonNull View itemView) {
                super(itemView);
                llBase = itemView.findViewById(R.id.llBase);
                llBorder = itemView.findViewById(R.id.llBorder);
                imgBg = itemView.findViewById(R.id.imgFrame);

                int dp = (int) (62 * Utilities.getDp(mCtx));
                imgBg.setLayoutParams(new LinearLayout.LayoutParams(dp, dp));
            }
        }
    }


    /**
     * Font list for the current text label; the row matching that label's saved "font" position is
     * highlighted.
     */
    private class TextLabelFontAdpt extends RecyclerView.Adapter<TextLabelFontAdpt.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mCtx).inflate(R.layout.item_select_text_label_font, null));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int position) {
            holder.txtFont.setTypeface(Typeface.createFromFile(arrayListTextLabelFont.get(position)));
            // The map is taken at bind time for the label current then. Rows bound later can still
            // hold the map of an earlier label until the adapter is refreshed, as onTouch and the
            // text button do.
            final HashMap hmParm = arrayListTextLabel.get(textViewLabel.getId());
            if ((int) hmParm.get("font") == position) {
                holder.llBase.setBackgroundResource(R.drawable.rect3);
            } else {
                holder.llBase.setBackgroundResource(0);
            }

            holder.llBase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((int) hmParm.get("font") == position) {
                        return;
                    }
                    // Applies the font, stores its position in the map, and rebinds all rows so
                    // that the highlight moves.
                    textViewLabel.setTypeface(Typeface.createFromFile(arrayListTextLabelFont.get(position)));
                    hmParm.put("font", position);
                    arrayListTextLabel.set(textViewLabel.getId(), hmParm);
                    rvTextLabelFont.setTag("" + position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListTextLabelFont.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            LinearLayout llBase;
            TextView txtFont;

            Holder(@NonNull View itemView) {
                super(itemView);
                llBase = itemView.findViewById(R.id.llBase);
                txtFont = itemView.findViewById(R.id.txtFont);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 101 is the gallery pick, which passes the file path on to cropping as 102; 102 takes
            // the cropped bitmap from ImageCropActivity's static field.
            if (requestCode == 101) {
                Uri uri = data.getData();
                Intent intent = new Intent(mCtx, ImageCropActivity.class);
                intent.putExtra("image", Utilities.getUriToPath(mCtx, uri));
                startActivityForResult(intent, 102);
            } else if (requestCode == 102) {
                bitmapBg = ImageCropActivity.bitmapCrop;
                // A tag of -1 matches no row, so no thumbnail is highlighted and the next tap on
                // any row, position 0 included, is applied.
                rvBg.setTag("-1");
                bgAdpt.notifyDataSetChanged();
                imgBg.setImageBitmap(bitmapBg);
                imgBg.setPivotX(pivotX);
                imgBg.setPivotY(pivotY);
                imgBg.setScaleX(scaleX);
                imgBg.setScaleY(scaleY);
                imgBg.setTranslationX(translationX);
                imgBg.setTranslationY(translationY);
                imgBg.setRotation(rotation);
                imgBg.setRotationX(rotationX);
                imgBg.setRotationY(rotationY);
                imgBg.invalidate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (llBg.getVisibility() == View.VISIBLE) {
            imgBackground.setImageResource(R.drawable.img_bg_unpresed);
            llBg.setVisibility(View.GONE);
        } else if (llLabel.getVisibility() == View.VISIBLE) {
            imgLabel.setImageResource(R.drawable.img_sticker_unpresed);
            llLabel.setVisibility(View.GONE);
        } else if (llFilter.getVisibility() == View.VISIBLE) {
            imgFilter.setImageResource(R.drawable.img_effect_unpresed);
            llFilter.setVisibility(View.GONE);
        } else if (llTextLabel.getVisibility() == View.VISIBLE) {
            disableAllTxtLabel();
            imgTextLabel.setImageResource(R.drawable.img_text_unpresed);
            llTextLabel.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            builder.setMessage("Are you sure to close without save?");
            // "Yes" sits on the negative button and finishes the screen; "No" sits on the positive
            // button, with no listener, so it only closes the dialog.
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton("No", null);
            builder.show();
        }
    }

}
