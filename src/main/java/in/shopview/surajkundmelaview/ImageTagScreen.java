/*
 * Collects tags for an uploaded image as the user types. The text watcher turns each word that
 * ends in a space into a tag in tagsList. getTags joins that list into the string that is shown on
 * screen and saved when Done is pressed.
 */
package in.shopview.surajkundmelaview;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputEditText;

import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;

/**
 * Shows the uploaded "image_url" and takes its tags (a word ends at a space); Done saves the prefs
 * image_path and tag_list ("#a#b") and returns RESULT_OK.
 */
public class ImageTagScreen extends BaseActivity {

    private String imageUrl;
    private ArrayList<String> tagsList = new ArrayList<>();
    private TextView tagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_tag_screen);
        imageUrl = getIntent().getStringExtra("image_url");
        ((SimpleDraweeView) findViewById(R.id.imageView)).setImageURI(Uri.parse(imageUrl));
        tagList = findViewById(R.id.tagList);
        final TextInputEditText tags = findViewById(R.id.tags);
        tags.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "red " makes the tag red. Pasting "red blue " makes the single tag "red
                // blue", since only the trailing space is checked.
                if (s.toString().endsWith(" ")) {
                    String tag = s.toString().trim();
                    // Blank words and repeats are dropped; matching is case-sensitive, so Red and
                    // red are both kept.
                    if (!tag.isEmpty() && !tagsList.contains(tag)) {
                        tagsList.add(tag);
                        tagList.setText(getTags());
                    }
                    // Clearing the field fires this watcher again with empty text, which ends at
                    // once because that text has no trailing space.
                    tags.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Tags red and blue give "#red#blue"; no tags give an empty string.
     */
    private String getTags() {
        String tgs = "";
        for (String tag : tagsList) {
            tgs += "#" + tag;
        }
        return tgs;
    }

    public void onDoneClick(View view) {
        GlobalMethods.saveValueInSharedPreferences(this, "image_path", imageUrl);
        GlobalMethods.saveValueInSharedPreferences(this, "tag_list", getTags());
        setResult(RESULT_OK);
        finish();
    }
}
