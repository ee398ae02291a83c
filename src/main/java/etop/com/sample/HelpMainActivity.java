/*
 * Runs a twelve-page help walkthrough: a pager shows one drawable per page while a text view shows
 * the message at the same index and a counter shows progress. The image list is built in initViews
 * and the messages in loadHelpMessages, and onPageSelected indexes the messages by pager position,
 * so both lists must keep the same length and order. On the last page the next button first
 * reveals the got-it panel; pressing it again or using got-it stores a help preference under the
 * user name from the intent, then clears the task and opens the main screen.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.HelpPagerImageAdapter;
import etop.com.sample.model.LoginHelp;
import etop.com.sample.utils.Utils;
import etop.com.sample.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class HelpMainActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    Activity activity;

    public static String TAG = "HelpMainActivity";
    CustomViewPager viewPager;
    TextView messageText, skipButton, countText, nextButton;
    LinearLayout gotItLayout, gotItButton;

    HelpPagerImageAdapter helpImageAdapter;

    ArrayList<String> helpMessages = new ArrayList<>();
    /**
     * Empty unless the launching intent carries a "UserName" extra; it is stored with the help
     * preference.
     */
    String userName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_main);
        context = this;
        activity = this;
        initViews();
        if (getIntent().hasExtra("UserName"))
            userName = getIntent().getStringExtra("UserName");
        // Run after initViews so messageText and countText exist; it sets the first page's text
        // and counter itself.
        loadHelpMessages();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: with twelve messages, position 3 shows the fourth message and "4/12".
                messageText.setText(helpMessages.get(position));
                countText.setText((position + 1) + "/" + helpMessages.size());

                // On the final page the button reads done and skip and counter are hidden; any
                // earlier page restores them.
                if (position == helpMessages.size() - 1){
                    nextButton.setText(getString(R.string.done));
                    skipButton.setVisibility(View.INVISIBLE);
                    countText.setVisibility(View.INVISIBLE);
                }else{
                    nextButton.setText(getString(R.string.next));
                    skipButton.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.vp_help_image);
        messageText = (TextView) findViewById(R.id.tv_msg_help);
        skipButton = (TextView) findViewById(R.id.tv_skip);
        countText = (TextView) findViewById(R.id.tv_count_help);
        nextButton = (TextView) findViewById(R.id.tv_next);
        gotItLayout = (LinearLayout) findViewById(R.id.ll_got_it);
        // Hidden at start; only the next button on the last page makes it visible.
        gotItLayout.setVisibility(View.GONE);
        gotItButton = (LinearLayout) findViewById(R.id.ll_got_it_click);

        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        gotItButton.setOnClickListener(this);

        helpImageAdapter = new HelpPagerImageAdapter(activity);
        viewPager.setAdapter(helpImageAdapter);

        helpImageAdapter.setImageList(buildHelpImages());
    }

    /**
     * Order here defines page order and must match loadHelpMessages.
     */
    private List<Integer> buildHelpImages(){
        ArrayList<Integer> aryHelpImage = new ArrayList<>();
        aryHelpImage.add(R.drawable.ic_help_1);
        aryHelpImage.add(R.drawable.ic_help_2);
        aryHelpImage.add(R.drawable.ic_help_3);
        aryHelpImage.add(R.drawable.ic_help_4);
        aryHelpImage.add(R.drawable.ic_help_5);
        aryHelpImage.add(R.drawable.ic_help_6);
        aryHelpImage.add(R.drawable.ic_help_7);
        aryHelpImage.add(R.drawable.ic_help_8);
        aryHelpImage.add(R.drawable.ic_help_9);
        aryHelpImage.add(R.drawable.ic_help_10);
        aryHelpImage.add(R.drawable.ic_help_11);
        aryHelpImage.add(R.drawable.ic_help_12);

        return aryHelpImage;
    }

    private void loadHelpMessages(){
        helpMessages.add(getString(R.string.msg_help_1));
        helpMessages.add(getString(R.string.msg_help_2));
        helpMessages.add(getString(R.string.msg_help_3));
        helpMessages.add(getString(R.string.msg_help_4));
        helpMessages.add(getString(R.string.msg_help_5));
        helpMessages.add(getString(R.string.msg_help_6));
        helpMessages.add(getString(R.string.msg_help_7));
        helpMessages.add(getString(R.string.msg_help_8));
        helpMessages.add(getString(R.string.msg_help_9));
        helpMessages.add(getString(R.string.msg_help_10));
        helpMessages.add(getString(R.string.msg_help_11));
        helpMessages.add(getString(R.string.msg_help_12));

        messageText.setText(helpMessages.get(0));
        countText.setText("1/" + helpMessages.size());
    }
    @Override
    public void onClick(View v) {
        if (v == skipButton){
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TASK with NEW_TASK removes the existing task, so the walkthrough is not left
            // behind; skipping saves no preference.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else if (v == nextButton){
            // Two presses on the last page: the first shows the got-it panel, the second saves
            // helpEnabled false and opens the main screen.
            if (viewPager.getCurrentItem() == helpMessages.size() - 1){
                if (gotItLayout.getVisibility() == View.GONE){
                    gotItLayout.setVisibility(View.VISIBLE);
                }else {
                    LoginHelp loginHelpModel = new LoginHelp();
                    loginHelpModel.helpEnabled = false;
                    loginHelpModel.userName = userName;
                    Utils.saveHelpUser(activity,loginHelpModel);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }else {
                // Advances one page; onPageSelected then updates the text, counter and button.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }else if (v == gotItButton){
            // Unlike the done path, this saves helpEnabled true for the same user name.
            LoginHelp loginHelpModel = new LoginHelp();
            loginHelpModel.helpEnabled = true;
            loginHelpModel.userName = userName;
            Utils.saveHelpUser(activity,loginHelpModel);
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the main screen without the clearing flags and finishes this activity; no
        // preference is saved.
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
