/*
 * Shows a fixed text about the user's stored data in a padded, scrollable TextView built in code,
 * without a layout file.
 */
package ie.welvitec.welvitec_android.gdpr;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ie.welvitec.welvitec_android.R;

/** Shows what the app keeps about the user. */
public class AboutMyDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_my_data);
        TextView text = new TextView(this);
        // Converts 16dp to pixels: at density 2.0 this gives 32 px, and the cast drops any
        // fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.about_my_data_content);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
