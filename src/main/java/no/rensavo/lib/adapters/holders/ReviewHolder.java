/*
 * Renders one critic review: the publication name, an optional title line, and a score. A score on
 * a scale whose max is 6 is drawn as a tinted dice image; any other scale, or a value that does
 * not parse, is shown as the formatted score text. When a usable URL is present, tapping the row
 * opens it with an ACTION_VIEW intent. getLayoutRes picks a big or small layout, and getHolderView
 * returns the bound view itself so it can be added straight into a plain container.
 */
package no.rensavo.lib.adapters.holders;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.model.Review;

public class ReviewHolder extends BaseViewHolder {

    @BindView(R.id.diceImage)
    ImageView diceImage;
    @BindView(R.id.score)
    TextView score;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.description)
    TextView description;

    /**
     * Returns the inflated, already bound item view rather than the holder, so the caller only has
     * to add it to a parent.
     */
    public static View getHolderView(@NonNull AppCompatActivity activity, @NonNull ViewGroup parent, Review review, boolean big) {
        return new ReviewHolder(LayoutInflater.from(activity).inflate(getLayoutRes(big), parent, false), activity).bind(review);
    }

    public static ReviewHolder getHolder(@NonNull AppCompatActivity activity, @NonNull ViewGroup parent, boolean big) {
        return new ReviewHolder(LayoutInflater.from(activity).inflate(getLayoutRes(big), parent, false), activity);
    }

    public ReviewHolder(View itemView, @NonNull AppCompatActivity activity) {
        super(itemView, activity);

    }

    public View bind(Review review) {

        name.setText(review.publication);

        // A null URL, an empty URL or the literal text "null" leaves the row without a click
        // handler. The handler goes on the name's parent, which must therefore be a LinearLayout
        // or the cast throws.
        if (review.url != null && !review.url.equals("") && !review.url.equals("null")) {

            LinearLayout ll = (LinearLayout) name.getParent();

            ll.setOnClickListener(view -> {
                openURL(review.url);
            });
        }
        // The description view is bound as optional, so it is null in a layout that lacks it.
        if (description != null) {
            // "".equalsIgnoreCase(null) is false, so a null title takes the visible branch.
            if (!"".equalsIgnoreCase(review.title)) {
                description.setText(review.title);
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }
        }

        try {
            // The test is true whenever max is not 6. For example, max "10" shows the text score
            // and max "6" shows the dice. If max or value is not an integer, the
            // NumberFormatException below falls back to the text score.
            if (Integer.valueOf(review.score.scale.max) > 6 || Integer.valueOf(review.score.scale.max) < 6) {

                diceImage.setVisibility(View.GONE);
                score.setVisibility(View.VISIBLE);
                score.setText(review.score.formatted);
            } else {
                diceImage.setVisibility(View.VISIBLE);
                score.setVisibility(View.GONE);

                // Values 1 through 6 pick the matching dice face; any other integer hides the
                // dice.
                switch (Integer.valueOf(review.score.value)) {
                    case 1:
                        diceImage.setImageResource(R.drawable.beat_dice_dark_01);
                        break;
                    case 2:
                        diceImage.setImageResource(R.drawable.beat_dice_dark_02);
                        break;

                    case 3:
                        diceImage.setImageResource(R.drawable.beat_dice_dark_03);
                        break;

                    case 4:
                        diceImage.setImageResource(R.drawable.beat_dice_dark_04);
                        break;

                    case 5:
                        diceImage.setImageResource(R.drawable.beat_dice_dark_05);
                        break;

                    case 6:
                        diceImage.setImageResource(R.drawable.beat_dice_dark_06);
                        break;
                    default:
                        diceImage.setVisibility(View.GONE);
                        break;
                }
                // Tints the current dice drawable with the score_font colour, using MULTIPLY.
                diceImage.getDrawable().setColorFilter(appCompatActivity.getResources().getColor(R.color.score_font), PorterDuff.Mode.MULTIPLY);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();

            diceImage.setVisibility(View.GONE);
            score.setVisibility(View.VISIBLE);
            score.setText(review.score.formatted);
        }

        return itemView;
    }

    /**
     * Starts a view intent for the parsed URL from the hosting activity.
     */
    void openURL(String url) {
        Uri webpage = Uri.parse(url);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        appCompatActivity.startActivity(myIntent);
    }

    public static int getLayoutRes(boolean big) {
        if (big) {
            return R.layout.item_review_big;
        } else {
            return R.layout.item_review_small;
        }
    }
}
