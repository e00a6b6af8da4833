/*
 * Walks the customer through up to three lists of optional services for the vehicle in
 * GlobalState.VehicleID: past recommendations, popular jobs and SureTrack common items. Each
 * tapped choice is recorded in the matching GlobalState cart. onCreate starts loadServicesTask,
 * which fills the three lists off the UI thread, then shows the first list that has items and
 * enables Next. Back and Next move currentScene down or up, and loadScene skips any empty list in
 * the direction of travel. Going below scene 1 returns to the previous screen, and going past
 * scene 3 opens ServiceNoteActivity.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import com.norvatro.shopkiosk.Helpers.ProDemandHelper;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.Objects.ServiceItem;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.ServiceSelectionView;

import java.util.ArrayList;
import java.util.Iterator;

import net.casper.data.model.CDataRowSet;

public class ServiceSelectionActivity extends Activity{

    private static final int SCENE_RECOMMENDATIONS = 1;
    private static final int SCENE_POPULAR_JOBS = 2;
    private static final int SCENE_SURE_TRACK_COMMON_ITEMS = 3;
    /**
     * Scenes are numbered 1 to SCENE_COUNT; currentScene 0 means none yet, and SCENE_COUNT + 1
     * means past the end.
     */
    private static final int SCENE_COUNT = SCENE_SURE_TRACK_COMMON_ITEMS;

    private Activity activity;
    private Button BackButton;
    private Button NextButton;
    private LinearLayout ContentLinearLayout;
    private RelativeLayout ParentRelativeLayout;
    private LinearLayout HeaderLinearLayout;

    private ScrollView ContentScrollView;
    private TextView ContentDescriptionTextView;
    private TextView TitleTextView;

    /**
     * Advanced before each display, so the first loadNextScene moves it from 0 to scene 1.
     */
    private int currentScene = 0;
    /**
     * The scene whose list is on screen; zero until one is shown.
     */
    private int shownScene = 0;
    private ArrayList<String> serviceList = new ArrayList<>();

    /**
     * Filled on the background thread in loadServicesTask and read on the UI thread only after
     * onPostExecute; an empty list makes its scene be skipped.
     */
    ArrayList<ServiceItem> recommendationList = new ArrayList<>();
    ArrayList<ServiceItem> popularJobsList = new ArrayList<>();
    ArrayList<ServiceItem> sureTrackList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_service_selection);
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

        loadServices();

    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utilities.blockExit(this);
    }

    private void loadServices(){

        loadServicesTask task = new loadServicesTask();
        // Runs on the thread pool executor rather than the serial default; doInBackground never
        // reads the string argument.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private class loadServicesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {

            // One connection serves all three queries, and each query has its own try block, so a
            // failure in one still lets the others fill their lists.
            SQLConnection sql = new SQLConnection(activity);

            try {

                // The recommendations query resource is formatted with the current vehicle ID;
                // each row's Category and RecommendText become a ServiceItem with an empty first
                // field.
                CDataRowSet dataSource = sql.Fill(String.format(getString(R.string.sql_select_vehicle_recommendations),GlobalState.VehicleID));
                while (dataSource.next()) {
                    recommendationList.add(new ServiceItem("",
                            dataSource.getString("Category"),
                            dataSource.getString("RecommendText")));
                }

            } catch (Exception e) {
            }

            try {

                CDataRowSet dataSource = sql.Fill(getString(R.string.sql_select_popular_jobs));
                while (dataSource.next()) {
                    popularJobsList.add(new ServiceItem("",
                            dataSource.getString("Title"),
                            dataSource.getString("Description")));
                }

            } catch (Exception e) {
            }

            try {

                // are we allowed to use suretrack
                boolean IsSureTrackEnabled=false;
                String ProdemandUsername="";
                String ProdemandPassword="";
                String ProdemandBrand="";
                int SureTrackCount = 10;

                // Reads the shared settings with "BOT." as the format argument and picks out five
                // keys; continue skips the remaining comparisons once a key matches, and unknown
                // keys are ignored.
                CDataRowSet dataSource = sql.Fill(String.format(getResources().getString(R.string.sql_select_shared_settings), "BOT."));
                while (dataSource.next()) {
                    if(dataSource.getString("key").equals("BOT.General.ProdemandUsername")){ProdemandUsername=dataSource.getString("value"); continue;}
                    if(dataSource.getString("key").equals("BOT.General.ProdemandPassword")){ProdemandPassword=dataSource.getString("value"); continue;}
                    if(dataSource.getString("key").equals("BOT.General.ProdemandBrand")){ProdemandBrand=dataSource.getString("value"); continue;}
                    // Only the exact value "True" enables SureTrack; any other text, including
                    // "true", leaves it disabled.
                    if(dataSource.getString("key").equals("BOT.Kiosk.IsSureTrackEnabled")){ if(dataSource.getString("value").equals("True")){IsSureTrackEnabled=true;}else{IsSureTrackEnabled=false;}; continue;}
                    // A non-numeric count throws here, and the catch below then leaves
                    // sureTrackList empty.
                    if(dataSource.getString("key").equals("BOT.Kiosk.SureTrackCount")){ SureTrackCount = Integer.valueOf(dataSource.getString("value")); continue;}
                }

                // SureTrack is queried only when it is enabled and all three ProDemand settings
                // are non-empty; the brand must also parse as an integer.
                if(IsSureTrackEnabled && !ProdemandUsername.equals("") && !ProdemandPassword.equals("") && !ProdemandBrand.equals("")){

                    ProDemandHelper helper = new ProDemandHelper(ProdemandUsername, ProdemandPassword, Integer.valueOf(ProdemandBrand));
                    ProDemandHelper.LoginResponse loginResponse = helper.Login(activity, GlobalState.VehicleID);
                    // Common components are fetched for the vehicle returned by the login.
                    ArrayList<ProDemandHelper.SureTrackCommonItem> commonItems = helper.GetSureTrackCommonComponents(loginResponse.vehicle.Uri);
                    int counter=0;
                    // Keeps only the first SureTrackCount items, with names title-cased: with 25
                    // items and a count of 10, items 0 to 9 are added and the rest are passed
                    // over.
                    for(ProDemandHelper.SureTrackCommonItem item : commonItems){
                        if(counter<SureTrackCount){
                            sureTrackList.add(new ServiceItem("", Utilities.toTitleCase(item.Name),item.Description));
                            counter+=1;
                        }
                    }

                }

            } catch (Exception e) {
            }

            // The result is unused; onPostExecute works from the filled lists.
            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread after loading and moves from scene 0 to the first list that
            // has items.
            loadNextScene();
            setNextButtonEnabled(true);
        }

    }

    /**
     * Steps forward one scene, and loadScene calls back here when that scene's list is empty, so
     * empty scenes are passed through recursively. If all three lists are empty, currentScene runs
     * 1, 2, 3, 4, shownScene is still 0, and the activity goes straight to nextScreen.
     */
    private void loadNextScene(){

        currentScene +=1;
        // Moving past the last scene puts currentScene back to the scene still on screen before
        // leaving, so on returning to this activity its choices go into its own cart.
        if (currentScene >= SCENE_COUNT + 1){
            currentScene = shownScene;
            nextScreen();
        }else{
            loadScene(true);
        }

    }

    /**
     * Mirrors loadNextScene, and stepping below scene 1 calls Utilities.goBack. For example, on
     * scene 2 with no recommendations, Back goes to 1, finds it empty, goes to 0 and leaves.
     */
    private void loadPreviousScene(){

        currentScene -=1;
        if (currentScene <= 0){
            Utilities.goBack(activity);
        }else{
            loadScene(false);
        }

    }

    /**
     * forward tells an empty scene which way to keep moving, so Back never lands on a later scene
     * and Next never on an earlier one.
     */
    private void loadScene(boolean forward) {

        switch (currentScene) {
            case SCENE_RECOMMENDATIONS:
                if(recommendationList.size()>0){
                    displayServiceList("Would you like us to perform any of the following <font color='#72a4d8'>previously recommended services</font>?",recommendationList,GlobalState.recommendationsShoppingCart);
                }else{
                    if(forward){
                        loadNextScene();
                    }else{
                        loadPreviousScene();
                    }

                }
                break;

            case SCENE_POPULAR_JOBS:
                if(popularJobsList.size()>0){
                    displayServiceList("Would you like us to perform any of the following <font color='#72a4d8'>popular services</font>?",popularJobsList,GlobalState.popularJobsShoppingCart);
                }else{
                    if(forward){
                        loadNextScene();
                    }else{
                        loadPreviousScene();
                    }
                }
                break;

            case SCENE_SURE_TRACK_COMMON_ITEMS:
                if(sureTrackList.size()>0){
                    displayServiceList("Would you like us to check any of the following <font color='#72a4d8'>common vehicle issues</font>?",sureTrackList,GlobalState.sureTrackShoppingCart);
                }else{
                    if(forward){
                        loadNextScene();
                    }else{
                        loadPreviousScene();
                    }
                }
                break;

        }

    }

    private void displayServiceList(String contentDescription,ArrayList<ServiceItem> list, ArrayList<String> selectedItems){

        clearContent();
        // Set only when a list is actually drawn, so a skipped empty scene never becomes
        // shownScene.
        shownScene = currentScene;
        ContentDescriptionTextView.setText(Html.fromHtml(contentDescription));
        // Each row gets a delay 100 larger than the previous one, so the first three get 800, 900
        // and 1000 and appear one after another.
        int increment = 800;
        for(ServiceItem item:list){
            // A row starts selected when its title is already in this scene's cart, so choices
            // survive moving between scenes; matching is by title, so rows with equal titles share
            // one selection.
            addServiceToScreen(item,increment,selectedItems.contains(item.title));
            increment+=100;
        }

        AnimationHelper.zoom(activity, ContentDescriptionTextView, 0);
        AnimationHelper.fade(activity, ContentScrollView);

    }

    private void addServiceToScreen(ServiceItem item, int delay, boolean isSelected){

        // Each row gets its own listener, which toggles the row and updates the cart of
        // currentScene.
        ServiceSelectionView view = new ServiceSelectionView(activity, null);
        view.setTitle(item.title);
        view.setDetails(item.description);
        view.setSelected(isSelected);
        view.setOnClickListener(new serviceSelectionClick());
        ContentLinearLayout.addView(view);

        AnimationHelper.fadefast(activity, view, delay);

    }

    /**
     * Adds the title to the cart of the scene on screen and logs the matching upsell action; a
     * currentScene outside 1 to 3 adds nothing.
     */
    private void cartAddItem(String item){

        switch (currentScene) {
            case SCENE_RECOMMENDATIONS:
                GlobalState.recommendationsShoppingCart.add(item);
                LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_UPSELL_RECOMMENDATION);
                break;

            case SCENE_POPULAR_JOBS:
                GlobalState.popularJobsShoppingCart.add(item);
                LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_UPSELL_POPULAR_JOB);
                break;

            case SCENE_SURE_TRACK_COMMON_ITEMS:
                GlobalState.sureTrackShoppingCart.add(item);
                LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_UPSELL_SURETRACK);
                break;
        }

    }

    /**
     * Removes only the first cart entry equal to the title; when currentScene is not a list scene
     * the iterator stays null and nothing is removed.
     */
    private void cartRemoveItem(String item){

        Iterator<String> iterator = null;

        switch (currentScene) {

            case SCENE_RECOMMENDATIONS:
                iterator = GlobalState.recommendationsShoppingCart.iterator();
                break;

            case SCENE_POPULAR_JOBS:
                iterator = GlobalState.popularJobsShoppingCart.iterator();
                break;

            case SCENE_SURE_TRACK_COMMON_ITEMS:
                iterator = GlobalState.sureTrackShoppingCart.iterator();
                break;
        }

        if(iterator!=null){
            while (iterator.hasNext()) {
                String iteratorItem = iterator.next();

                if(iteratorItem.equals(item)){
                    iterator.remove();
                    break;
                }
            }
        }

    }

    /**
     * Enabling also starts the pulse animation, and disabling clears any running animation.
     */
    private void setNextButtonEnabled(boolean enabled){
        if(enabled){
            NextButton.setEnabled(true);
            AnimationHelper.pulse(activity, NextButton);
        }else{
            NextButton.setEnabled(false);
            NextButton.clearAnimation();
        }
    }

    private void clearContent(){
        ContentLinearLayout.removeAllViews();
    }

    class serviceSelectionClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {

                // The toggled state decides whether the title goes into or out of the cart,
                // keeping the cart in step with the row's look.
                boolean isSelected = ((ServiceSelectionView) v).toggleSelected();
                String title = ((ServiceSelectionView) v).getTitle();

                if (isSelected) {
                    cartAddItem(title);
                } else {
                    cartRemoveItem(title);
                }

            } catch (Exception ex) {
                throw ex;
            }
        }

    }

    class ObjectClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any view other than BackButton counts as Next.
            if (v == BackButton) {

                loadPreviousScene();

            } else {

                loadNextScene();

            }
        }



    }

    /**
     * This activity is left running beneath ServiceNoteActivity rather than finished.
     */
    private void nextScreen() {

        Intent serviceNoteScreen = new Intent(this, ServiceNoteActivity.class);
        startActivity(serviceNoteScreen);

    }
}
