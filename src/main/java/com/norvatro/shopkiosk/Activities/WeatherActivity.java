/*
 * Runs a sequence of weather upsell scenes taken from GlobalState.weather, each playing a video
 * and listing service cards the user can toggle. onResume resets the scene index and the
 * selected-title list, then calls loadNextScene. loadNextScene walks the upsells in order and
 * skips any whose services are all already selected; the Next button advances the same walk.
 * Toggling a card adds or removes its title in serviceList. When the upsells run out, nextScreen
 * hands that list to GlobalState and opens ServiceSelectionActivity.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.LoggingHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.Helpers.WeatherHelper;
import com.norvatro.shopkiosk.Objects.ServiceItem;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.ScalableVideoView;
import com.norvatro.shopkiosk.Views.ServiceSelectionView;

import java.util.ArrayList;
import java.util.Iterator;

public class WeatherActivity extends Activity {

    //private objects

    private Activity activity;

    private RelativeLayout ParentRelativeLayout;
    private LinearLayout HeaderLinearLayout, ContentLinearLayout;

    private Button BackButton, NextButton;
    private TextView TitleTextView, ContentDescriptionTextView;
    private ScrollView ContentScrollView;
    private ScalableVideoView AnimationVideoView;

    //variables

    
    private int currentScene;
    /**
     * Titles of the selected services. It also filters out already chosen services in later
     * scenes. currentScene, declared just above, holds the index of the next upsell to show, not
     * the one on screen.
     */
    private ArrayList<String> serviceList = new ArrayList<>();

    //functions

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Dismisses a non-secure keyguard and keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_weather);
        Utilities.applyFonts(this, findViewById(android.R.id.content), null);

        activity = this;

        BackButton = (Button) findViewById(R.id.BackButton);
        NextButton = (Button) findViewById(R.id.NextButton);

        TitleTextView = (TextView) findViewById(R.id.TitleTextView);

        ContentLinearLayout = (LinearLayout) findViewById(R.id.ContentLinearLayout);
        ParentRelativeLayout = (RelativeLayout) findViewById(R.id.ParentRelativeLayout);
        HeaderLinearLayout = (LinearLayout) findViewById(R.id.HeaderLinearLayout);
        ContentDescriptionTextView = (TextView) findViewById(R.id.ContentDescriptionTextView);

        BackButton.setOnClickListener(new ObjectClick());
        NextButton.setOnClickListener(new ObjectClick());

        ContentScrollView = (ScrollView) findViewById(R.id.ContentScrollView);

        AnimationVideoView = (ScalableVideoView) findViewById(R.id.AnimationVideoView);
        // onResume and the activity background start the video view grey; once the video is
        // prepared the background is cleared so the playing video shows through.
        AnimationVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                AnimationVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // There is no call to super, so the system back key does not close this screen and only
        // the fade transition is set; leaving goes through the Back button instead.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onPause() { super.onPause(); Utilities.blockExit(this); }

    @Override
    public void onResume() {
        super.onResume();

        AnimationVideoView.setBackgroundColor(getResources().getColor(R.color.material_grey));

        // Resetting both here means that every return to this screen restarts from the first
        // upsell with nothing selected.
        serviceList.clear();

        currentScene = 0;

        loadNextScene();
    }

    private void loadNextScene() {
        // True while currentScene is below the upsell count. With 3 upsells, indices 0, 1 and 2
        // load a scene and the fourth call goes to nextScreen. An empty upsell list goes straight
        // to nextScreen.
        if(GlobalState.weather.getUpsells().size() - 1 >= currentScene) {

            WeatherHelper.WeatherHeader upsell = GlobalState.weather.getUpsells().get(currentScene);

            // Incremented before the scene is drawn, so currentScene points at the upsell after
            // the one on screen.
            currentScene++;

            //Check if upsell contains any service not already selected
            boolean hasNewItems = false;
            // The scene is shown only if at least one of its services has a title not yet in
            // serviceList. An upsell with no details counts as having nothing new.
            for(ServiceItem service : upsell.details) {
                if(!serviceList.contains(service.title)) {
                    hasNewItems = true;
                    break;
                }
            }

            if (hasNewItems) {
                clearContent();

                //Play the scene animation
                AnimationVideoView.setBackgroundColor(Color.TRANSPARENT);
                AnimationVideoView.setVideoResource(upsell.sceneId);

                //List of service options
                TitleTextView.setText(upsell.title);

                // Cards fade in one after another, 100 apart after a start of 2700. Three new
                // services get 2700, 2800 and 2900, and selected titles take no slot.
                int delayTime = 2700;
                for(ServiceItem service : upsell.details) {
                    if(!serviceList.contains(service.title)) {
                        addServiceToScreen(service, delayTime);
                        delayTime += 100;
                    }
                }

                //End of content
                AnimationHelper.zoom(activity, ParentRelativeLayout, 1300);

                AnimationHelper.fade(activity, HeaderLinearLayout, 1300);
                AnimationHelper.zoom(activity, ContentDescriptionTextView, 1900);
            }
            else {
                // Recursion skips this upsell. Each call consumes one index, so the chain ends at
                // nextScreen once the list runs out.
                loadNextScene();
            }
        }
        else {
            nextScreen();
        }
    }

    /**
     * The card's title is the key that a click later adds to or removes from serviceList.
     */
    private void addServiceToScreen(ServiceItem service, int delayTime) {
        ServiceSelectionView view = new ServiceSelectionView(activity, null);
        view.setTitle(service.title);
        view.setDetails(service.description);
        view.setOnClickListener(new ServiceSelectionClick());

        ContentLinearLayout.addView(view);
        AnimationHelper.fadefast(activity, view, delayTime);
    }

    class ObjectClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Any other view using this listener, here NextButton, advances to the next upsell
            // whether or not anything was selected.
            if(v == BackButton) {
                Utilities.goBack(activity);
            }
            else {
                loadNextScene();
            }
        }
    }

    class ServiceSelectionClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // toggleSelected returns the card's new state, so true means the user has just
            // selected it.
            boolean isSelected = ((ServiceSelectionView) v).toggleSelected();

            String title = ((ServiceSelectionView) v).getTitle();

            if(isSelected) {
                LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_UPSELL_WEATHER_OR_SEASONAL);
                cartAddItem(title);
            }
            else {
                cartRemoveItem(title);
            }
        }
    }

    private void cartAddItem(String item) {
        serviceList.add(item);
    }

    /**
     * Removes only the first matching title. The Iterator lets the element be dropped mid-loop
     * without a ConcurrentModificationException.
     */
    private void cartRemoveItem(String item) {
        Iterator iter = serviceList.iterator();
        while (iter.hasNext()) {
            String s = (String) iter.next();
            if (s.equals(item)) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Single-choice selection: clears every card, then sets the clicked one to the inverse of its
     * former state, and enables Next only when something ends up selected.
     */
    private void selectService(View v) {
        boolean newSelection = false;
        if (!((ServiceSelectionView) v).getSelected()) newSelection = true;

        //Deselect all
        for (int i = 0; i < ContentLinearLayout.getChildCount(); i++) {

            ServiceSelectionView service = (ServiceSelectionView) ContentLinearLayout.getChildAt(i);

            if(service != null) {
                service.setSelected(false);
            }
        }

        //Select the current view
        ((ServiceSelectionView) v).setSelected(newSelection);

        setNextButtonEnabled(newSelection);
    }

    /**
     * Enabling also starts a pulse animation; disabling clears any animation on the button.
     */
    private void setNextButtonEnabled(boolean isEnabled) {
        if(isEnabled) {
            NextButton.setEnabled(true);
            AnimationHelper.pulse(activity, NextButton);
        }
        else {
            NextButton.setEnabled(false);
            NextButton.clearAnimation();
        }
    }

    private void clearContent() {
        ContentLinearLayout.removeAllViews();
    }

    private void nextScreen() {
        // This is a plain reference assignment, so the global field holds the same list object and
        // sees later changes to serviceList, including the clear in onResume, while it still
        // refers to it.
        GlobalState.weatherShoppingCart = serviceList;
        startActivity(new Intent(activity, ServiceSelectionActivity.class));
    }

    private void enableScreen() {
    }

    /**
     * Cycles scene videos 1 through 7: when the increment reaches 8 it wraps to 1, so after 7 the
     * first video plays again. It shares currentScene with loadNextScene.
     */
    private void previewAllScenes() {
        currentScene++;

        if(currentScene == 8) currentScene = 1;

        switch (currentScene) {
            case 1: { AnimationVideoView.setVideoResource(R.raw.cold); break; }
            case 2: { AnimationVideoView.setVideoResource(R.raw.fall); break; }
            case 3: { AnimationVideoView.setVideoResource(R.raw.heat); break; }
            case 4: { AnimationVideoView.setVideoResource(R.raw.rain); break; }
            case 5: { AnimationVideoView.setVideoResource(R.raw.snow2); break; }
            case 6: { AnimationVideoView.setVideoResource(R.raw.summer); break; }
            case 7: { AnimationVideoView.setVideoResource(R.raw.winter2); break; }
        }

        HeaderLinearLayout.setVisibility(View.INVISIBLE);
        AnimationHelper.zoom(activity, ParentRelativeLayout, 2000);
        AnimationHelper.fade(activity, HeaderLinearLayout, 2000);
    }
}
