package base;

import androidx.appcompat.app.AppCompatActivity;

/** The app's base activity. */
public class ThemeActivity extends AppCompatActivity {
}
