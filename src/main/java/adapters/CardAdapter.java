/*
 * Shows each Card as a list row. getView inflates the card layout when no recycled view is passed,
 * then always builds a new CardHolder on the row, which binds it at once. Binding looks up the
 * subviews and starts an asynchronous Picasso load of the card image, resized to imageDimens. It
 * also sets the tape color, headline, description and visibility, and wires a click that hides
 * MainActivity's native fragments and loads the card link into its shared web view.
 */
package adapters;

import activities.MainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralania.R;

import it.sephiroth.android.library.picasso.Picasso;
import it.sephiroth.android.library.picasso.Target;

import model.Card;

import utils.RoundImageHelper;

/**
 * Adapter over a fixed Card array. A row's content is bound inside CardHolder's constructor, for a
 * new view and for a recycled one.
 */
public class CardAdapter extends ArrayAdapter {
    private static final String TAG=CardAdapter.class.getSimpleName();

    Card[]cards;
    Activity context;
    /**
     * Width at index 0 and height at index 1, passed to Picasso's resize, so the array needs at
     * least two entries.
     */
    int[]imageDimens;


    public CardAdapter(Activity context,Card[]objects,int[]imageDimens){
        super(context,R.layout.card_item_layout,objects);
        this.cards=objects;
        this.context=context;
        this.imageDimens=imageDimens;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes the same array given to the superclass, so the count the list uses
        // keeps it within 0..cards.length-1.
        final Card card=cards[position];
        if(convertView==null){
            LayoutInflater layoutInflater=context.getLayoutInflater();
            convertView=layoutInflater.inflate(R.layout.card_item_layout,parent,false);
            // Both branches store a freshly built holder as the tag, so a recycled row is rebound
            // to the new card rather than reusing the old holder's card.
            CardHolder holder=new CardHolder(convertView,card);
            convertView.setTag(holder);
        }else{
            CardHolder holder=new CardHolder(convertView,card);
            convertView.setTag(holder);
        }
        return convertView;
    }

    class CardHolder{
        ImageView thumb;
        TextView tag;
        TextView description;
        View tape;

        @SuppressLint("NewApi")
        public CardHolder(View view, final Card card){
            this.thumb=(ImageView)view.findViewById(R.id.card_thumbnail);
            this.tape=(View)view.findViewById(R.id.card_tape);

            this.tag=(TextView)view.findViewById(R.id.card_tag);
            this.description=(TextView)view.findViewById(R.id.card_description);

            // On success the bitmap is rounded with radius 5 and the four flags given. On failure
            // a fallback drawable is set as the background, not the image. onPrepareLoad does
            // nothing, so a recycled row keeps its previous thumbnail until the new load finishes.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    thumb.setImageBitmap(RoundImageHelper.getRoundedCornerBitmap(context,bitmap, 5, true, true, false, false));}

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    thumb.setBackground(ContextCompat.getDrawable(context,R.drawable.go));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
            };
            // keep a strong reference so the target is not garbage collected during loading
            thumb.setTag(target);
            Picasso.with(context)
                    .load(card.getImageUrl())
                    .centerCrop()
                    .resize(imageDimens[0], imageDimens[1])
                    .into(target);

            // getColor is used directly as a color int, not a resource id.
            tape.setBackgroundColor(card.getColor());

            tag.setText(card.getHeadline());
            description.setText(card.getDescription());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CLEAR CURRENT CONTAINER IF ANY
                    MainActivity.hideAllNativeFragments();
                    MainActivity.wv.loadUrl(card.getLink());
                }
            });

            // The card's value is applied as a View visibility constant, so each card decides
            // whether its row is shown.
            view.setVisibility(card.getVisibility());
        }
    }
}
