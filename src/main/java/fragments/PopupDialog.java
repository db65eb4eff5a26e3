/*
 * Shows a full-screen popup with a message and a confirm label. The two texts slide in from far
 * above and below while the root background, a TransitionDrawable, fades in. Callers use
 * showPopup, which inflates the layout and builds the dialog; the constructor starts the entrance
 * animation and wires confirm to hideDialog. hideDialog runs the exit in reverse order: the texts
 * slide out in 350 ms, the background reverses over 650 ms, then the window is dismissed, about
 * 1000 ms after the tap.
 */
package fragments;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralania.R;

import views.FontTextView;

public class PopupDialog extends PopupWindow {
    FontTextView note, confirm;


    /**
     * The confirm text always comes from R.string.image_got_it; only the message varies.
     */
    public static void showPopup(Context context, View anchorView, String message) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_dialog, null);
        // Gravity.FILL with the MATCH_PARENT size covers the whole window; anchorView only
        // supplies the window to attach to.
        new PopupDialog(view, message, context.getString(R.string.image_got_it)).showAtLocation(anchorView, Gravity.FILL, 0, 0);
    }

    /**
     * The root of view must have a TransitionDrawable background, because both this constructor
     * and hideDialog cast it without a check.
     */
    public PopupDialog(final View view, String info, String confirm) {

        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        note = (FontTextView) view.findViewById(R.id.note);
        this.confirm = (FontTextView) view.findViewById(R.id.confirm);


        note.setText(info);
        this.confirm.setText(confirm);

        int[] loc = new int[2];
        note.getLocationOnScreen(loc);

        int[] loc1 = new int[2];
        this.confirm.getLocationOnScreen(loc1);

        // Moves the note 1800 px above and the confirm 1800 px below their laid-out places. The
        // 450 ms start delay below matches the 450 ms background transition, so the texts slide in
        // once the backdrop has faded in.
        ViewCompat.setTranslationY(note, -1800);
        ViewCompat.setTranslationY(this.confirm, 1800);

        ViewCompat.animate(note)
                .translationY(0)
                .setStartDelay(450)
                .setDuration(500)
                .start();
        ViewCompat.animate(this.confirm)
                .translationY(0)
                .setStartDelay(450)
                .setDuration(500)
                .start();

        final TransitionDrawable background = (TransitionDrawable) view.getBackground();
        background.startTransition(450);

        this.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog(view);
            }
        });
    }


     /**
      * Only confirm's click listener calls this method. The nested postDelayed calls set the
      * order: 350 ms for the slide-out, then 650 ms for the background reversal, then dismiss.
      */
     void hideDialog(final View view) {

        int[] loc = new int[2];
        note.getLocationOnScreen(loc);

        int[] loc1 = new int[2];
        this.confirm.getLocationOnScreen(loc1);

        ViewCompat.animate(note)
                .translationY(-1800)
                .setDuration(350)
                .start();
        ViewCompat.animate(this.confirm)
                .translationY(1800)
                .setDuration(350)
                .start();

        final TransitionDrawable background = (TransitionDrawable) view.getBackground();
        // Posting on the main looper keeps reverseTransition and dismiss on the UI thread.
        final Handler dispatcher = new Handler(Looper.getMainLooper());
        dispatcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                background.reverseTransition(650);
                dispatcher.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 650);
            }
        }, 350);
    }
}
