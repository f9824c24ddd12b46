/*
 * Runs the store screen, where a player can spend coins on a new player, field, goal, ball or
 * special ball, spend crowns on special elements listed by the server, buy coin packs through
 * Google Play Billing, or watch a rewarded ad. Each purchase goes through a confirmation dialog
 * and then an AsyncTask that makes its call in the background. On success the task refreshes the
 * coin count, queues a message, finishes this activity and opens the screen for the new item.
 * onResume reloads the special elements through getStore and refresh and starts loading a rewarded
 * ad. Coin packs run from purchaseBillingItem through purchasesUpdatedListener to handlePurchase,
 * which consumes each purchase and then reports its coin amount through buyStoreCoins.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuStoreActivity extends CCSActivity {
  /**
   * Each field holds the task last started for its kind of purchase. Every click builds a new
   * instance, because an AsyncTask can be executed only once.
   */
  protected getStore _getStore;
  protected newPlayer _newPlayer;
  protected newField _newField;
  protected newGoal _newGoal;
  protected newBall _newBall;
  protected newBallSpecial _newBallSpecial;
  protected buyStoreElement _buyStoreElement;
  protected buyStoreCoins _buyStoreCoins;
  protected noAds _noAds;

  /**
   * getStore fills this list on a background thread, and refresh reads it on the UI thread. It
   * stays null until a load succeeds.
   */
  public ArrayList<StoreElement> store;
  public AdRequest adRequest;
  public RelativeLayout adRewardButton;

  /**
   * Null until an ad loads. It is set back to null when a load fails, or when a shown ad is
   * dismissed or fails to show. Both the button click and loadAdReward test it before showing
   * anything.
   */
  private RewardedAd mRewardedAd;
  TextView adRewardStatus;

  private BillingClient billingClient;
  /**
   * Raw-typed list that is replaced on each product-details response and passed to the billing
   * flow.
   */
  List productDetailsParamsList = new ArrayList<>();
  /**
   * Coin amount of the last product id matched in handlePurchase. The consume callback reads it
   * later.
   */
  int purchase_coins = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new CCSActivity.checkAdsFree().execute(this);
    checkUserRedirect(this);

    setContentView(R.layout.activity_menu_store);

    // Looked up here because preloadRewardedAd, called from onResume, writes to it, and onResume
    // always runs after onCreate.
    adRewardStatus = findViewById(R.id.ad_reward_status);

    ((TextView) findViewById(R.id.topbar_title)).setText(getString(R.string.store));

    ((RelativeLayout) findViewById(R.id.donation_show)).setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        // Opens the donation page in a browser with the stored online user id ("0" when none is
        // stored) and the device's language code as query parameters.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://donate.game.example/?user=" + d.getOption("online_user_id", "0") + "&lang=" + Locale.getDefault().getLanguage()));
        startActivity(intent);
      } 
    });

    adRewardButton = findViewById(R.id.ad_reward_button);
    adRewardButton.setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        // Taps before an ad has loaded do nothing; preloadRewardedAd greys the button in the
        // meantime.
        if (mRewardedAd != null) {
          loadAdReward();
        }
      } 
    });

    LinearLayout newPlayer = findViewById(R.id.new_player_button);
    newPlayer.setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        // The 1000 passed to formatNumber only fills the dialog text. No price is sent with the
        // request; newPlayer gets the charge result back as its return code.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(MenuStoreActivity.this)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.app_name)
          .setMessage(getString(R.string.store_confirmation_message, formatNumber(1000)))
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
              // A fresh task is needed each time, because a used AsyncTask cannot be executed
              // again.
              _newPlayer = new newPlayer();
              _newPlayer.execute(MenuStoreActivity.this);      
            }})
          .setNegativeButton(R.string.no, null);

        dialog.show();
      } 
    });

    LinearLayout newField = findViewById(R.id.new_field_button);
    newField.setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        // Same dialog-then-task pattern, with 5000 shown as the field price.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(MenuStoreActivity.this)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.app_name)
          .setMessage(getString(R.string.store_confirmation_message, formatNumber(5000)))
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
              _newField = new newField();
              _newField.execute(MenuStoreActivity.this);      
            }})
          .setNegativeButton(R.string.no, null);

        dialog.show();
      } 
    });

    LinearLayout newGoal = findViewById(R.id.new_goal_button);
    newGoal.setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        // Same pattern, with 2000 shown as the goal price.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(MenuStoreActivity.this)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.app_name)
          .setMessage(getString(R.string.store_confirmation_message, formatNumber(2000)))
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
              _newGoal = new newGoal();
              _newGoal.execute(MenuStoreActivity.this);      
            }})
          .setNegativeButton(R.string.no, null);

        dialog.show();
      } 
    });

    LinearLayout newBall = findViewById(R.id.new_ball_button);
    newBall.setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        // Same pattern, with 1000 shown as the ball price.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(MenuStoreActivity.this)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.app_name)
          .setMessage(getString(R.string.store_confirmation_message, formatNumber(1000)))
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
              _newBall = new newBall();
              _newBall.execute(MenuStoreActivity.this);      
            }})
          .setNegativeButton(R.string.no, null);

        dialog.show();
      } 
    });

    LinearLayout newBallSpecial = findViewById(R.id.new_ball_special_button);
    newBallSpecial.setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        // Same pattern, with 3000 shown as the special-ball price. The success path matches
        // newBall.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(MenuStoreActivity.this)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.app_name)
          .setMessage(getString(R.string.store_confirmation_message, formatNumber(3000)))
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
              _newBallSpecial = new newBallSpecial();
              _newBallSpecial.execute(MenuStoreActivity.this);      
            }})
          .setNegativeButton(R.string.no, null);

        dialog.show();
      } 
    });

    ((RelativeLayout) findViewById(R.id.purchase_show)).setOnClickListener(new View.OnClickListener(){
      // Shows the coin-pack list and hides this button along with the ad-reward and donation
      // buttons. Nothing in this class shows them again.
      public void onClick(View view){
        ((LinearLayout) findViewById(R.id.purchase_container)).setVisibility(RelativeLayout.VISIBLE);
        ((RelativeLayout) findViewById(R.id.purchase_show)).setVisibility(RelativeLayout.GONE);
        ((RelativeLayout) findViewById(R.id.ad_reward_button)).setVisibility(RelativeLayout.GONE);
        ((RelativeLayout) findViewById(R.id.donation_show)).setVisibility(RelativeLayout.GONE);
      } 
    });

    // purchasesUpdatedListener is a field initializer, so it is already assigned when onCreate
    // builds the client. Every flow started with launchBillingFlow reports its result to that
    // listener.
    billingClient = BillingClient.newBuilder(MenuStoreActivity.this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
    Log.d("BILLING", "Billing client created.");

    ((LinearLayout) findViewById(R.id.ccs_coins_1000)).setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        // These product ids must match the ones handlePurchase maps to coin amounts.
        purchaseBillingItem("ccs_coins_1000");
      } 
    });

    ((LinearLayout) findViewById(R.id.ccs_coins_6000)).setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        purchaseBillingItem("ccs_coins_6000");
      } 
    });

    ((LinearLayout) findViewById(R.id.ccs_coins_13000)).setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        purchaseBillingItem("ccs_coins_13000");
      } 
    });

    ((LinearLayout) findViewById(R.id.ccs_coins_28000)).setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        purchaseBillingItem("ccs_coins_28000");
      } 
    });

    ((LinearLayout) findViewById(R.id.ccs_coins_75000)).setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        purchaseBillingItem("ccs_coins_75000");
      } 
    });

  }

  private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
      // Only an OK result with a non-null list is processed. A cancelled purchase or an error is
      // dropped without any message.
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        for (Purchase purchase : purchases) {
          handlePurchase(purchase);
        }
      }
    }
  };

  /**
   * Starts a billing connection on each call. Once setup succeeds, it queries the details of the
   * one in-app product named by sku and launches the purchase flow with them.
   */
  public void purchaseBillingItem(final String sku){
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d("BILLING", "onBillingSetupFinished.");
        // A setup result other than OK ends the attempt silently, so the tap has no visible
        // effect.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(sku)
            .setProductType(BillingClient.ProductType.INAPP)
            .build());
        QueryProductDetailsParams queryProductDetailsParams =
          QueryProductDetailsParams.newBuilder()
              .setProductList(productList)
              .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
          new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult,
                                                  List<ProductDetails> productDetailsList) {
              // Reset on every response so that details from an earlier query never carry over
              // into this flow. For one sku the list ends with at most one entry.
              productDetailsParamsList = new ArrayList<>();
              for(ProductDetails productDetails : productDetailsList){
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build());
                    Log.d("Product", productDetails.getTitle());
              }
              BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
              
              // Launched from inside the details callback. The outcome does not come back here but
              // through purchasesUpdatedListener.
              billingClient.launchBillingFlow(MenuStoreActivity.this, billingFlowParams);
          }
        });
      }
      }
      @Override
      public void onBillingServiceDisconnected() {
        Log.d("BILLING", "Billing disconnected.");
      }
    });
  }

  @Override
  public void onResume() {  
    super.onResume();
    // Runs on every return to this screen, so the coin count also reflects changes made on other
    // screens.
    refreshCoins();

    _getStore = new getStore();
    _getStore.execute(this);

    // Built before preloadRewardedAd because RewardedAd.load uses this request.
    adRequest = new AdRequest.Builder().build();
    preloadRewardedAd();
  }

  /**
   * Inflates one row per store element and fills it according to the element's type. Any type
   * other than 1, 2 or 3 leaves StoreElement null, so no row is added for it.
   */
  public void refresh(){
    // Each load rebuilds the special elements, so those of the last load go first
    ((LinearLayout) findViewById(R.id.StoreElementsContainer)).removeAllViews();
    // A null or empty list hides both the special-elements section and its container instead of
    // leaving them empty.
    if(store != null && store.size() > 0){
      for(final StoreElement element: store){
        View StoreElement = null;
        LinearLayout bgic;

        // 1 reads element.field, 2 reads element.ball and 3 reads element.goal. All three inflate
        // the same row layout and reveal a different preview inside it.
        switch(element.type){
          case 1:
            StoreElement = LayoutInflater.from(this).inflate(R.layout.activity_menu_store_field,null);
            bgic = (LinearLayout) StoreElement.findViewById(R.id.FieldIcon);
            StoreElement.findViewById(R.id.FieldIconContainer).setVisibility(RelativeLayout.VISIBLE);
            bgic.setVisibility(RelativeLayout.VISIBLE);
            // The drawable is found by name, field image plus "_icon". getIdentifier returns 0
            // when no such drawable exists, and setBackgroundResource(0) then leaves no
            // background.
            bgic.setBackgroundResource(getResources().getIdentifier(element.field.image + "_icon", "drawable", getPackageName()));

            ((TextView) StoreElement.findViewById(R.id.store_element_size)).setText(String.valueOf(element.field.size));
            break;
          case 2:
            StoreElement = LayoutInflater.from(this).inflate(R.layout.activity_menu_store_field,null);
            bgic = (LinearLayout) StoreElement.findViewById(R.id.BallIcon);
            bgic.setVisibility(RelativeLayout.VISIBLE);
            bgic.setBackgroundResource(getResources().getIdentifier(element.ball.image, "drawable", getPackageName()));

            ((TextView) StoreElement.findViewById(R.id.store_element_size)).setText(String.valueOf(element.ball.size));
            break;
          case 3:
            StoreElement = LayoutInflater.from(this).inflate(R.layout.activity_menu_store_field,null);
            ((LinearLayout) StoreElement.findViewById(R.id.GoalPreview)).setVisibility(RelativeLayout.VISIBLE);
            ((LinearLayout) StoreElement.findViewById(R.id.GoalIconPost)).setBackgroundColor(Color.parseColor(element.goal.postColor));
            ((LinearLayout) StoreElement.findViewById(R.id.GoalIconNet)).setBackgroundColor(Color.parseColor(element.goal.netColor));

            ((TextView) StoreElement.findViewById(R.id.store_element_size)).setText(String.valueOf(element.goal.size/20d));
            StoreElement.findViewById(R.id.store_element_post_size_container).setVisibility(RelativeLayout.VISIBLE);
            ((TextView) StoreElement.findViewById(R.id.store_element_post_size)).setText(String.valueOf((int)Math.floor(element.goal.poste*2)));
            break;
        }

        if(StoreElement != null){
          ((TextView) StoreElement.findViewById(R.id.store_element_name)).setText(element.name);
          ((TextView) StoreElement.findViewById(R.id.store_element_description)).setText(element.description);
          ((TextView) StoreElement.findViewById(R.id.store_element_price)).setText(String.valueOf(element.price));
          ((TextView) StoreElement.findViewById(R.id.store_element_finish)).setText(element.getFinish());
       
          // Each listener captures its own final element, so every row buys the element it was
          // built from.
          StoreElement.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
              final AlertDialog.Builder dialog = new AlertDialog.Builder(MenuStoreActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.store_confirmation_coronas_message, formatNumber(String.valueOf(element.price))))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
                  public void onClick(DialogInterface dialog, int which) {
                    // Both id and type are passed: the id goes into the request, and the type
                    // picks the screen opened on success.
                    _buyStoreElement = new buyStoreElement(element.id, element.type);
                    _buyStoreElement.execute(MenuStoreActivity.this);      
                  }})
                .setNegativeButton(R.string.no, null);

              dialog.show();
            } 
          });

          // This is the same container cleared at the top of refresh, so rows from earlier loads
          // never pile up.
          LinearLayout container = (LinearLayout) findViewById(R.id.StoreElementsContainer);
          container.addView(StoreElement);
        }
      }
    }else{
      ((LinearLayout) findViewById(R.id.SpecialElements)).setVisibility(LinearLayout.GONE);
      ((LinearLayout) findViewById(R.id.StoreElementsContainer)).setVisibility(LinearLayout.GONE);
    }

  }

  /**
   * Loads the special-element list off the UI thread and then rebuilds the rows, showing the
   * loading message for the whole call.
   */
  protected class getStore extends AsyncTask<Context, Integer, String> {
    @Override
    protected String doInBackground(Context... params) {
      try {
        // On IOException the assignment is skipped and the previous list stays. refresh still runs
        // in onPostExecute and rebuilds the rows from that older list.
        store = ic.getStore();

        return "1";
      } catch (IOException e) {
        e.printStackTrace();
        return "-1";
      }
    }

    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
    
    protected void onPreExecute() {
      super.onPreExecute();
      LoadingMessage(true);
    }
    
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      refresh();
      
      LoadingMessage(false);
    }
  }

  /**
   * Returns either the new player's id as integer text or an error code. "-1" also comes back when
   * the call throws IOException.
   */
  protected class newPlayer extends AsyncTask<Context, Integer, String> {
    @Override
    protected String doInBackground(Context... params) {
      try {
        return ic.newPlayer();
      } catch (IOException e) {
        e.printStackTrace();
        return "-1";
      }
    }

    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
    
    protected void onPreExecute() {
      super.onPreExecute();
      LoadingMessage(true);
    }
    
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      // "-2" means the player lacks coins, and "-1" shows nothing. Any other value must be integer
      // text, because Integer.parseInt turns it into the new id.
      if(result.equals("-2")){
        showMessage(getString(R.string.not_enough_coins), false);
      }else if(!result.equals("-1")){
        refreshCoins();
        showMessageOnNextActivity(getString(R.string.new_player_confirmation), true);

        Intent nextActivity = new Intent(MenuStoreActivity.this, MenuPlayerDetailActivity.class);
        // finish() comes before overridePendingTransition, so the slide animation applies to this
        // exit. The intent that opened this store is passed on as previousActivityIntent.
        finish();
        nextActivity.putExtra("id", Integer.parseInt(result));
        nextActivity.putExtra("previousActivityIntent", getIntent());
        MenuStoreActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        startActivity(nextActivity);      
      }
      
      LoadingMessage(false);
    }
  }

  /**
   * Same flow as newPlayer, but it opens the team fields screen.
   */
  protected class newField extends AsyncTask<Context, Integer, String> {
    @Override
    protected String doInBackground(Context... params) {
      try {
        return ic.newField();
      } catch (IOException e) {
        e.printStackTrace();
        return "-1";
      }
    }

    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
    
    protected void onPreExecute() {
      super.onPreExecute();
      LoadingMessage(true);
    }
    
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      if(result.equals("-2")){
        showMessage(getString(R.string.not_enough_coins), false);
      }else if(!result.equals("-1")){
        refreshCoins();
        showMessageOnNextActivity(getString(R.string.new_field_confirmation), true);

        Intent nextActivity = new Intent(MenuStoreActivity.this, MenuTeamFieldsActivity.class);
        finish();
        nextActivity.putExtra("id", Integer.parseInt(result));
        nextActivity.putExtra("previousActivityIntent", getIntent());
        // The new field's id is sent both as "id" and as "activeItem".
        nextActivity.putExtra("activeItem", Integer.parseInt(result));
        MenuStoreActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        startActivity(nextActivity);      
      }
      
      LoadingMessage(false);
    }
  }

  /**
   * Same flow as newField, but it opens the team balls screen.
   */
  protected class newBall extends AsyncTask<Context, Integer, String> {
    @Override
    protected String doInBackground(Context... params) {
      try {
        return ic.newBall();
      } catch (IOException e) {
        e.printStackTrace();
        return "-1";
      }
    }

    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
    
    protected void onPreExecute() {
      super.onPreExecute();
      LoadingMessage(true);
    }
    
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      if(result.equals("-2")){
        showMessage(getString(R.string.not_enough_coins), false);
      }else if(!result.equals("-1")){
        refreshCoins();
        showMessageOnNextActivity(getString(R.string.new_ball_confirmation), true);

        Intent nextActivity = new Intent(MenuStoreActivity.this, MenuTeamBallsActivity.class);
        finish();
        nextActivity.putExtra("id", Integer.parseInt(result));
        nextActivity.putExtra("previousActivityIntent", getIntent());
        nextActivity.putExtra("activeItem", Integer.parseInt(result));
        MenuStoreActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        startActivity(nextActivity);      
      }
      
      LoadingMessage(false);
    }
  }

  /**
   * Identical to newBall except for the call it makes: same message, same destination, same
   * extras.
   */
  protected class newBallSpecial extends AsyncTask<Context, Integer, String> {
    @Override
    protected String doInBackground(Context... params) {
      try {
        return ic.newBallSpecial();
      } catch (IOException e) {
        e.printStackTrace();
        return "-1";
      }
    }

    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
    
    protected void onPreExecute() {
      super.onPreExecute();
      LoadingMessage(true);
    }
    
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      if(result.equals("-2")){
        showMessage(getString(R.string.not_enough_coins), false);
      }else if(!result.equals("-1")){
        refreshCoins();
        showMessageOnNextActivity(getString(R.string.new_ball_confirmation), true);

        Intent nextActivity = new Intent(MenuStoreActivity.this, MenuTeamBallsActivity.class);
        finish();
        nextActivity.putExtra("id", Integer.parseInt(result));
        nextActivity.putExtra("previousActivityIntent", getIntent());
        nextActivity.putExtra("activeItem", Integer.parseInt(result));
        MenuStoreActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        startActivity(nextActivity);      
      }
      
      LoadingMessage(false);
    }
  }

  /**
   * Same flow as newField, but it opens the team goals screen with the goal confirmation.
   */
  protected class newGoal extends AsyncTask<Context, Integer, String> {
    @Override
    protected String doInBackground(Context... params) {
      try {
        return ic.newGoal();
      } catch (IOException e) {
        e.printStackTrace();
        return "-1";
      }
    }

    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
    
    protected void onPreExecute() {
      super.onPreExecute();
      LoadingMessage(true);
    }
    
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      if(result.equals("-2")){
        showMessage(getString(R.string.not_enough_coins), false);
      }else if(!result.equals("-1")){
        refreshCoins();
        showMessageOnNextActivity(getString(R.string.new_goal_confirmation), true);

        Intent nextActivity = new Intent(MenuStoreActivity.this, MenuTeamGoalsActivity.class);
        finish();
        nextActivity.putExtra("id", Integer.parseInt(result));
        nextActivity.putExtra("previousActivityIntent", getIntent());
        nextActivity.putExtra("activeItem", Integer.parseInt(result));
        MenuStoreActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        startActivity(nextActivity);      
      }
      
      LoadingMessage(false);
    }
  }

  /**
   * Buys a server-listed special element priced in crowns. The type stored here is read in
   * onPostExecute to choose the destination.
   */
  protected class buyStoreElement extends AsyncTask<Context, Integer, String> {
    int id = 0;
    int type = 0;
    public buyStoreElement(int id, int type){
      this.id = id;
      this.type = type;
    }
    @Override
    protected String doInBackground(Context... params) {
      try {
        return ic.buyStoreElement(id);
      } catch (IOException e) {
        e.printStackTrace();
        return "-1";
      }
    }

    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
    
    protected void onPreExecute() {
      super.onPreExecute();
      LoadingMessage(true);
    }
    
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      // "-2" here reports too few crowns rather than too few coins.
      if(result.equals("-2")){
        showMessage(getString(R.string.not_enough_crowns), false);
      }else if(!result.equals("-1")){
        refreshCoins();
        
        // A type outside 1–3 still refreshes the coins, but this activity stays open and no
        // message is shown.
        switch(this.type){
          case 1:
            showMessageOnNextActivity(getString(R.string.new_field_confirmation), true);

            Intent nextActivityF = new Intent(MenuStoreActivity.this, MenuTeamFieldsActivity.class);
            finish();
            nextActivityF.putExtra("id", Integer.parseInt(result));
            nextActivityF.putExtra("previousActivityIntent", getIntent());
            nextActivityF.putExtra("activeItem", Integer.parseInt(result));
            MenuStoreActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            startActivity(nextActivityF);
            break;
          case 2:
            showMessageOnNextActivity(getString(R.string.new_ball_confirmation), true);

            Intent nextActivityB = new Intent(MenuStoreActivity.this, MenuTeamBallsActivity.class);
            finish();
            nextActivityB.putExtra("id", Integer.parseInt(result));
            nextActivityB.putExtra("previousActivityIntent", getIntent());
            nextActivityB.putExtra("activeItem", Integer.parseInt(result));
            MenuStoreActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            startActivity(nextActivityB);
            break;
          case 3:
            showMessageOnNextActivity(getString(R.string.new_goal_confirmation), true);

            Intent nextActivityG = new Intent(MenuStoreActivity.this, MenuTeamGoalsActivity.class);
            finish();
            nextActivityG.putExtra("id", Integer.parseInt(result));
            nextActivityG.putExtra("previousActivityIntent", getIntent());
            nextActivityG.putExtra("activeItem", Integer.parseInt(result));
            MenuStoreActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            startActivity(nextActivityG);
            break;
        }
      }
      
      LoadingMessage(false);
    }
  }

  /**
   * Reports a completed coin-pack purchase by sending its coin count.
   */
  protected class buyStoreCoins extends AsyncTask<Context, Integer, String> {
    int coins = 0;

    buyStoreCoins(int coins){
      this.coins = coins;
    }

    @Override
    protected String doInBackground(Context... params) {
      try {
        return ic.buyStoreCoins(coins);
      } catch (IOException e) {
        e.printStackTrace();
        return "-1";
      }
    }

    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
    
    protected void onPreExecute() {
      super.onPreExecute();
      LoadingMessage(true);
    }
    
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      // Only "1" counts as success. Every other result, "-1" included, shows the purchase error
      // message.
      if(result.equals("1")){
        refreshCoins();
        showMessage(getString(R.string.purchase_confirmation), true);
      } else {

      showMessage(getString(R.string.purchase_error), false);

      }
      
      LoadingMessage(false);
    }
  }

  /**
   * Unlike the item tasks, this one stays on this screen after success and shows the confirmation
   * here.
   */
  protected class noAds extends AsyncTask<Context, Integer, String> {
    @Override
    protected String doInBackground(Context... params) {
      try {
        return ic.noAds();
      } catch (IOException e) {
        e.printStackTrace();
        return "-1";
      }
    }

    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
    
    protected void onPreExecute() {
      super.onPreExecute();
      LoadingMessage(true);
    }
    
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      if(result.equals("-2")){
        showMessage(getString(R.string.not_enough_coins), false);
      }else if(!result.equals("-1")){
        refreshCoins();
        showMessage(getString(R.string.no_ads_confirmation), true);
      }
      
      LoadingMessage(false);
    }
  }

  /**
   * Shows the loaded rewarded ad. The content callback is set first so that a dismissal or failure
   * clears mRewardedAd.
   */
  protected void loadAdReward(){
    if (mRewardedAd != null) {
      // Once mRewardedAd is cleared, the button stays inert until the next successful load, even
      // though it is not greyed again here.
      mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){ @Override public void onAdClicked() { Log.d("ContentValues", "Ad was clicked."); } @Override public void onAdDismissedFullScreenContent() { Log.d("ContentValues", "Ad dismissed fullscreen content."); mRewardedAd = null; } @Override public void onAdFailedToShowFullScreenContent(AdError adError) { Log.e("ContentValues", "Ad failed to show fullscreen content."); mRewardedAd = null; } @Override public void onAdImpression() { Log.d("ContentValues", "Ad recorded an impression."); } @Override public void onAdShowedFullScreenContent() { Log.d("ContentValues", "Ad showed fullscreen content."); }
      });
      // No reward is credited in this callback. The ad carries the server-side verification
      // options set in onAdLoaded.
      mRewardedAd.show(MenuStoreActivity.this, new OnUserEarnedRewardListener() {
                 @Override
                 public void onUserEarnedReward(RewardItem rewardItem) {
                     Log.d("ContentValues", "The user earned the reward.");

                     int rewardAmount = rewardItem.getAmount();
                     String rewardType = rewardItem.getType();
                     // Requests the next ad as soon as one is earned; this greys the button until
                     // that ad loads.
                     preloadRewardedAd();
                 }
             });
    }
  }

  /**
   * Greys the button and its texts, then starts a load. Only onAdLoaded restores the active look
   * and colours.
   */
  public void preloadRewardedAd() {
    adRewardStatus.setText(R.string.ad_loading);
    adRewardButton.setBackground(ContextCompat.getDrawable(this, R.drawable.item_background_disabled_full_with_border));
    adRewardStatus.setTextColor(Color.parseColor("#999999"));
    ((TextView) findViewById(R.id.ad_reward_text)).setTextColor(Color.parseColor("#999999"));

    RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
         adRequest, new RewardedAdLoadCallback() {
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d("ContentValues", loadAdError.toString());
            // A failed load leaves the button greyed with the loading text. Another attempt is
            // made only on the next onResume or after a reward is earned.
            mRewardedAd = null;
          }

          @Override
          public void onAdLoaded(RewardedAd ad) {
            // The user value fills both the user id and the custom data. They are set before
            // mRewardedAd is assigned, so any show of this ad carries them.
            ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().setUserId(Integer.toString(user)).setCustomData(Integer.toString(user)).build();
            ad.setServerSideVerificationOptions(options);
            mRewardedAd = ad;
            // The button becomes visible on load. Within this class, only the purchase_show click
            // hides it.
            adRewardButton.setVisibility(View.VISIBLE);
            Log.d("ContentValues", "Ad was loaded.");
            adRewardStatus.setText(R.string.ad_loaded);
            adRewardButton.setBackground(ContextCompat.getDrawable(MenuStoreActivity.this, R.drawable.item_background_with_border));
            adRewardStatus.setTextColor(Color.parseColor("#000000"));
            ((TextView) findViewById(R.id.ad_reward_text)).setTextColor(Color.parseColor("#000000"));
          }
        });
  }

  /**
   * Maps each product id of the purchase to its coin amount, then consumes the purchase so the
   * same pack can be bought again. Coins are reported through buyStoreCoins only after the consume
   * returns OK.
   */
  void handlePurchase(Purchase purchases) {
    List<String> product_ids = purchases.getProducts();

    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();

    for(String product_id : product_ids){
      // For example, "ccs_coins_6000" sets purchase_coins to 6000. An id not listed here leaves
      // the previous amount in place.
      if(product_id.equals("ccs_coins_1000")){ this.purchase_coins = 1000; }
      else if(product_id.equals("ccs_coins_6000")){ this.purchase_coins = 6000; }
      else if(product_id.equals("ccs_coins_13000")){ this.purchase_coins = 13000; }
      else if(product_id.equals("ccs_coins_28000")){ this.purchase_coins = 28000; }
      else if(product_id.equals("ccs_coins_75000")){ this.purchase_coins = 75000; }
      
      ConsumeResponseListener listener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The consume callback may arrive off the main thread, and AsyncTask must be started
            // from the UI thread, so the task is posted there.
            MenuStoreActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // purchase_coins is read when the runnable runs, not when the listener was
                // created.
                new buyStoreCoins(purchase_coins).execute(MenuStoreActivity.this);
              }
            });
          }
        }
      };
      
      // Called once for each product id in the purchase, always with the same purchase token.
      billingClient.consumeAsync(params, listener);
    }
  }
}
