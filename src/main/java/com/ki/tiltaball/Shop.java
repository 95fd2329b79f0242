/*
 * Runs the ball shop screen: it sets up in-app billing, finds out which balls are owned and what
 * they cost, lets the player buy or pick a ball, and redraws one button per ball. onCreate starts
 * billing setup; when the inventory query returns, its listener stores the SKU details and
 * Purchase objects, calls initialize to bind the buttons, and starts LoadDataTask, which runs
 * loadData and storePrices in the background and then updateUi on the main thread. With no network
 * at startup, the same initialize and LoadDataTask pair runs at once from saved preferences.
 * Purchases are written to the private "data" preferences keyed by SKU, and the chosen ball is
 * stored there under "selected", so loadData can rebuild every flag from either source. updateUi
 * unboxes the Boolean flags, so it must run after a finished loadData.
 */
package com.ki.tiltaball;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

/**
 * Handles clicks for every shop button itself: initialize registers this activity as each button's
 * listener, and onClick dispatches on the view id.
 */
public class Shop extends Activity implements View.OnClickListener
{
	// SOUNDS
	int playMe;
	/**
	 * Sound pool for the button press. loadSounds creates it and stores the sound id returned by
	 * load in playMe, playPress plays it, and onDestroy releases it.
	 */
	SoundPool spShop;
	
	/**
	 * Preferences handle set by loadData and reused by invertSelection to write "selected"; it
	 * stays null until loadData has run once.
	 */
	SharedPreferences sp;
	
	// BUTTONS
	Button btnMenuShop;
	/**
	 * Looked up in initialize and null until then, so updateUi and onClick depend on initialize
	 * having run. The isBought and isSelected flags below are boxed Booleans that stay null until
	 * loadData assigns them.
	 */
	Button btnRed, btnWhite, btnGreen, btnBlue, btnEight, btnSoccer,
	btnBasket, btnOfficial, btnTennis, btnChampions, btnRainbow, btnBeach,
	btnUltimate;

	// IS BOUGHT
	Boolean isBoughtUltimate, isBoughtRed, isBoughtEight, isBoughtBlue,
	isBoughtSoccer, isBoughtBasket, isBoughtGreen, isBoughtChampions,
	isBoughtRainbow, isBoughtTennis, isBoughtOfficial, isBoughtBeach, isBoughtWhite;

	// IS SELECTED
	Boolean isSelectedRed, isSelectedEight, isSelectedBlue,
	isSelectedSoccer, isSelectedBasket, isSelectedGreen, isSelectedChampions,
	isSelectedRainbow, isSelectedTennis, isSelectedOfficial, isSelectedBeach, isSelectedWhite;
	
	/**
	 * Per-SKU price details written by the inventory listener; when a field is null, storePrices
	 * falls back to "N/A" for that ball. The Purchase fields below are filled the same way, and
	 * loadData counts a non-null one as bought.
	 */
	SkuDetails redDetails, blueDetails, greenDetails, soccerDetails, basketDetails,
	tennisDetails, eightDetails, championDetails, rainbowDetails, officialDetails, 
	beachDetails, ultimateDetails;
	
	/**
	 * Display prices read by updateUi. storePrices fills each one with the store's formatted price
	 * or "N/A". The white ball has no price because it is never sold.
	 */
	String redPrice, bluePrice, greenPrice, rainbowPrice, soccerPrice, basketPrice,
	tennisPrice, championPrice, officialPrice, beachPrice, eightPrice, ultimatePrice;

	// PURCHASES
	Purchase redPurchase, bluePurchase, greenPurchase, soccerPurchase, basketPurchase,
	tennisPurchase, eightPurchase, championsPurchase, rainbowPurchase, officialPurchase,
	beachPurchase, ultimatePurchase;

	// IAB STUFF
	IabHelper mHelper;					
	/**
	 * Request code given to every purchase flow launch; the result comes back through
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10001;
    /**
     * Store product IDs. Each one is also the preference key that saveData writes on purchase, and
     * loadData reads the same strings as literal keys, so changing an ID here means changing those
     * literals too.
     */
    static final String SKU_RED = "redball99";
    static final String SKU_BLUE = "blueball99";
    static final String SKU_GREEN = "greenball99";
    static final String SKU_TENNIS = "tennisball";
    static final String SKU_OFFICIAL = "officialball";
    static final String SKU_BASKET = "basketball";
    static final String SKU_BEACH = "blackball99";
    static final String SKU_EIGHT = "eightball";
    static final String SKU_CHAMPIONS = "ballofchampions";
    static final String SKU_RAINBOW = "colorchangingball";
    static final String SKU_SOCCER = "soccerball";
    static final String SKU_ULTIMATE = "ultimateball";
    
    /**
     * Progress overlay shown in onCreate and hidden only in LoadDataTask's onPostExecute, so it
     * covers the screen until the first data load finishes.
     */
    private FrameLayout progressContainer;
    
    /**
     * Ad unit id handed to the banner built in createAd.
     */
    private String myAdID = "YOUR_AD_UNIT_ID";
    private static final String TAG = "Shop";
    
    AdView adView;
	
    // LISTENERS
	Handler handler = new Handler()
	{
		// Any message sent here, whatever its content, just redraws the buttons; the handler is
		// created along with the activity, so updateUi runs on the main thread.
		public void handleMessage(Message msg)
		{
			updateUi();
		}
	};
	
	/**
	 * Receives both the startup query, which asks for all twelve SKUs with details, and the query
	 * repeated after a purchase.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(TAG, "Query inventory finished.");
            // onDestroy sets mHelper to null, so a result that arrives after the activity is gone
            // is dropped here.
            if (mHelper == null)
            {
            	return;
            }

            // A failed query also means this listener never runs initialize or LoadDataTask.
            if (result.isFailure())
            {
                complain("Failed to query inventory: " + result);
                return;
            }
            else
            {
                Log.d(TAG, "Query inventory was successful.");

                // Any field left null here is handled later: storePrices shows N/A and loadData
                // treats that ball as not bought.
                redDetails = inventory.getSkuDetails(SKU_RED);
                blueDetails = inventory.getSkuDetails(SKU_BLUE);
                greenDetails = inventory.getSkuDetails(SKU_GREEN);
                soccerDetails = inventory.getSkuDetails(SKU_SOCCER);
                basketDetails = inventory.getSkuDetails(SKU_BASKET);
                tennisDetails = inventory.getSkuDetails(SKU_TENNIS);
                beachDetails = inventory.getSkuDetails(SKU_BEACH);
                eightDetails = inventory.getSkuDetails(SKU_EIGHT);
                rainbowDetails = inventory.getSkuDetails(SKU_RAINBOW);
                officialDetails = inventory.getSkuDetails(SKU_OFFICIAL);
                championDetails = inventory.getSkuDetails(SKU_CHAMPIONS);
                ultimateDetails = inventory.getSkuDetails(SKU_ULTIMATE);
                
                // Purchases come from the same inventory; loadData later turns each non-null one
                // into a bought flag.
                ultimatePurchase = inventory.getPurchase(SKU_ULTIMATE);
                redPurchase = inventory.getPurchase(SKU_RED);
                bluePurchase = inventory.getPurchase(SKU_BLUE);
                greenPurchase = inventory.getPurchase(SKU_GREEN);
                soccerPurchase = inventory.getPurchase(SKU_SOCCER);
                basketPurchase = inventory.getPurchase(SKU_BASKET);
                tennisPurchase = inventory.getPurchase(SKU_TENNIS);
                beachPurchase = inventory.getPurchase(SKU_BEACH);
                rainbowPurchase = inventory.getPurchase(SKU_RAINBOW);
                eightPurchase = inventory.getPurchase(SKU_EIGHT);
                officialPurchase = inventory.getPurchase(SKU_OFFICIAL);
                championsPurchase = inventory.getPurchase(SKU_CHAMPIONS);
                
                // initialize must run before LoadDataTask, because the task ends in updateUi,
                // which writes to the buttons that initialize looks up. After a purchase this runs
                // again, rebinding the same buttons and recreating the sound pool.
                initialize();
                new LoadDataTask().execute();

                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };
	
    /**
     * Reached through onActivityResult once the store's purchase screen closes.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null)
            {
            	return;
            }

            // A failed or unverified purchase only logs an error; the player sees no dialog and no
            // flag changes.
            if (result.isFailure()) 
            {
                complain("Error purchasing: " + result);
                return;
            }
            else if (!verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            
            // Saving the SKU before anything else keeps the purchase in preferences even if the
            // re-query below fails, and offline loadData reads this key back. The flag set in each
            // branch does not change the screen by itself: buttons redraw only after the re-query
            // runs LoadDataTask, and loadData then resets every flag from the new Purchase
            // objects.
            saveData((String) purchase.getSku().toString());
            
            // PURCHASED ITEM CHECKS
            if (purchase.getSku().equals(SKU_RED))
            {
                Log.d(TAG, "Red Ball purchased");
                alert("Thank you for purchasing the red ball!");
				isBoughtRed = true;
            }
            else if (purchase.getSku().equals(SKU_BLUE))
            {
            	alert("Thank you for purchasing the blue ball!");
            	isBoughtBlue = true;
            }
            else if (purchase.getSku().equals(SKU_ULTIMATE))
            {
            	alert("Thank you for purchasing Bumper Ball Ultimate!");
            	isBoughtUltimate = true;
            }
            else if (purchase.getSku().equals(SKU_GREEN))
            {
            	alert("Thank you for purchasing the green ball!");
            	isBoughtGreen = true;
            }
            else if (purchase.getSku().equals(SKU_SOCCER))
            {
            	alert("Thank you for purchasing the soccer ball!");
            	isBoughtSoccer = true;
            }
            else if (purchase.getSku().equals(SKU_TENNIS))
            {
            	alert("Thank you for purchasing the tennis ball!");
            	isBoughtTennis = true;
            }
            else if (purchase.getSku().equals(SKU_BASKET))
            {
            	alert("Thank you for purchasing the basket ball!");
            	isBoughtBasket = true;
            }
            else if (purchase.getSku().equals(SKU_BEACH))
            {
            	alert("Thank you for purchasing the beach ball!");
            	isBoughtBeach = true;
            }
            else if (purchase.getSku().equals(SKU_RAINBOW))
            {
            	alert("Thank you for purchasing the color changing ball!");
            	isBoughtRainbow = true;
            }
            else if (purchase.getSku().equals(SKU_EIGHT))
            {
            	alert("Thank you for purchasing the eight ball!");
            	isBoughtEight = true;
            }
            else if (purchase.getSku().equals(SKU_OFFICIAL))
            {
            	alert("Thank you for purchasing the official ball!");
            	isBoughtOfficial = true;
            }
            else if (purchase.getSku().equals(SKU_CHAMPIONS))
            {
            	alert("Thank you for purchasing the champion ball!");
            	isBoughtChampions = true;
            }
            
            // LoadDataTask's loadData reads the Purchase fields, so they are queried again first.
            mHelper.queryInventoryAsync(true, null, mGotInventoryListener);
        }
    };
    

    /**
     * Reloads data and redraws whether or not the consume succeeded; a failure is only logged.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null)
            {
            	return;
            }

            if (!result.isSuccess())
            {
                complain("Error while consuming: " + result);
            }
            new LoadDataTask().execute();
            Log.d(TAG, "End consumption flow.");
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call and the
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.shop);	
		
		// PROGRESS 
        progressContainer = (FrameLayout)findViewById(R.id.progressContainer2);
        progressContainer.setVisibility(View.VISIBLE);
		
		// IAB HELPER CODE, START UP 
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        Log.d(TAG, "Creating IAB helper.");
        // The helper is created before the network check below, so billing setup starts in every
        // case; only the offline branch loads data without waiting for it.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
                Log.d(TAG, "Setup finished.");

                // A failed setup skips the inventory query entirely, so when online the buttons
                // are never bound and the overlay stays; the offline branch below is then the only
                // load.
                if (!result.isSuccess())
                {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Checked after the failure test because setup can finish after onDestroy has
                // disposed and cleared the helper.
                if (mHelper == null)
                {
                	return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // All twelve SKUs are listed so the query also returns price details for balls not
                // yet owned; the white ball has no SKU and is never sold.
                String arrSkus[];
                arrSkus = new String[12];
                arrSkus[0] = SKU_RED;
                arrSkus[1] = SKU_BLUE;
                arrSkus[2] = SKU_GREEN;
                arrSkus[3] = SKU_SOCCER;
                arrSkus[4] = SKU_TENNIS;
                arrSkus[5] = SKU_BASKET;
                arrSkus[6] = SKU_RAINBOW;
                arrSkus[7] = SKU_BEACH;
                arrSkus[8] = SKU_EIGHT;
                arrSkus[9] = SKU_OFFICIAL;
                arrSkus[10] = SKU_CHAMPIONS;
                arrSkus[11] = SKU_ULTIMATE;
                mHelper.queryInventoryAsync(true, Arrays.asList(arrSkus),  mGotInventoryListener);
            }
        }); 
        
        // When offline, data comes from preferences right away instead of waiting for billing. If
        // billing later succeeds anyway, the inventory listener runs the same pair a second time.
        if (!haveNetworkConnection())
        {
        	initialize();
        	new LoadDataTask().execute();
        }
	}
	
	/**
	 * Scans every network the connectivity service reports and returns true when any Wi-Fi or
	 * mobile one is connected. Other network types count as offline, and an empty list gives
	 * false.
	 */
	private boolean haveNetworkConnection()
	{
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo)
	    {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
	}

	public void callGiftInApp()
	{
		
	}
	
    /**
     * Maps a ball name, compared without case, to its SKU and starts the store purchase flow; a
     * name not in the list launches nothing. The press sound plays before any check, and the
     * result arrives later in mPurchaseFinishedListener by way of onActivityResult.
     */
    public void onBuyButtonClicked(String type) 
    {
    	playPress();
        // Every purchase depends on the helper reporting subscription support; if it does not,
        // only an error is logged and the player sees nothing.
        if (!mHelper.subscriptionsSupported())
        {
            complain("Subscriptions not supported on your device yet. Sorry!");
            return;
        }
        else
        {
            Log.d(TAG, "Launching purchase flow for red ball.");
            if (type.equalsIgnoreCase("red"))
            {
            mHelper.launchPurchaseFlow(this, SKU_RED, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("blue"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_BLUE, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("green"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_GREEN, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("basket"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_BASKET, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("soccer"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_SOCCER, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("tennis"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_TENNIS, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("beach"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_BEACH, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("rainbow"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_RAINBOW, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("eight"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_EIGHT, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("official"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_OFFICIAL, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("champions"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_CHAMPIONS, RC_REQUEST, mPurchaseFinishedListener);
            }
            else if (type.equalsIgnoreCase("ultimate"))
            {
            	mHelper.launchPurchaseFlow(this, SKU_ULTIMATE, RC_REQUEST, mPurchaseFinishedListener);
            }
        }
    }

    /**
     * Billing results must pass through here: the helper gets the first chance at each result, and
     * only when it returns false does the result go to the default handling. After onDestroy the
     * helper is null, and results are dropped without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null)
        {
        	return;
        }
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Reads the payload but returns true for every purchase passed in, so in loadData any non-null
     * Purchase counts as bought.
     */
    boolean verifyDeveloperPayload(Purchase p)
    {
        p.getDeveloperPayload();
        return true;
    }
    
	/**
	 * Disposing the helper and then nulling it is what makes each billing listener's mHelper check
	 * return early for late callbacks.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null)
        {
        	mHelper.dispose();
        }
        mHelper = null;
        // The pool exists only if initialize ran, so it can still be null here.
        if (spShop != null) {
        	spShop.release();
        }

	}
	
	/**
	 * Copies each SKU's formatted price into its string field. Each lookup has its own try, so a
	 * null details object, which makes getPrice throw, sets only that ball to "N/A" and the rest
	 * still load. On the offline path started from onCreate, the details have not been filled yet,
	 * so all twelve prices read N/A.
	 */
	private void storePrices()
	{
		try 
		{
			redPrice = redDetails.getPrice();
		} 
		catch (Exception e) 
		{
			redPrice = "N/A";
		}
		
		try 
		{
			ultimatePrice = ultimateDetails.getPrice();
		} 
		catch (Exception e) 
		{
			ultimatePrice = "N/A";
		}
		
		try 
		{
			bluePrice = blueDetails.getPrice();
		} 
		catch (Exception e) 
		{
			bluePrice = "N/A";
		}

		try 
		{
			greenPrice = greenDetails.getPrice();
		} 
		catch (Exception e) 
		{
			greenPrice = "N/A";
		}

		try 
		{
			rainbowPrice = rainbowDetails.getPrice();
		} 
		catch (Exception e) 
		{
			rainbowPrice = "N/A";
		}
		
		try 
		{
			soccerPrice = soccerDetails.getPrice();
		} 
		catch (Exception e) 
		{
			soccerPrice = "N/A";
		}

		try 
		{
			basketPrice = basketDetails.getPrice();
		} 
		catch (Exception e) 
		{
			basketPrice = "N/A";
		}

		try 
		{
			tennisPrice = tennisDetails.getPrice();
		} 
		catch (Exception e) 
		{
			tennisPrice = "N/A";
		}
		
		try 
		{
			beachPrice = beachDetails.getPrice();
		} 
		catch (Exception e) 
		{
			beachPrice = "N/A";
		}
		
		try 
		{
			eightPrice = eightDetails.getPrice();
		}
		catch (Exception e)
		{
			eightPrice = "N/A";
		}

		try 
		{
			officialPrice = officialDetails.getPrice();
		}
		catch (Exception e)
		{
			officialPrice = "N/A";
		}

		try 
		{
			championPrice = championDetails.getPrice();
		}
		catch (Exception e)
		{
			championPrice = "N/A";
		}
	}

    /**
     * Redraws every shop button from the flag and price fields, so it must run on the main thread;
     * the callers here are onPostExecute and the handler. A ball shows one of three states: bought
     * and selected (text SELECTED), bought only (text SELECT), or not bought (text BUY followed by
     * a tab pair and its price or N/A).
     */
    public void updateUi() 
    {
    	// Once the upgrade is owned, its button is hidden rather than relabelled.
    	if (isBoughtUltimate)
    	{
    		btnUltimate.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		btnUltimate.setBackgroundResource(R.drawable.premium_btn);
    		btnUltimate.setText("Ultimate Upgrade" + "\n" + "     No Ads/Splash Screen" + "\n" + "BUY" + "\t\t" + ultimatePrice);
    	}
    	
    	// The white ball is never bought, so it has only the selected and unselected states.
    	if (isSelectedWhite)
    	{
    		btnWhite.setBackgroundResource(R.drawable.shopwhitebtn_unselect); 
    		btnWhite.setText("Original Ball" + "\n" + "SELECTED");
    	}
    	else
	   	{
    		btnWhite.setBackgroundResource(R.drawable.shopwhitebtn); 
    		btnWhite.setText("Original Ball" + "\n" + "SELECT");
    	}
    	
		// Bought and selected is tested first; if the branches were swapped, a selected ball would
		// show SELECT.
		if (isBoughtRed && isSelectedRed)
		{
   			btnRed.setBackgroundResource(R.drawable.shopredbtn);	  
   			btnRed.setText("Red Ball" + "\n" + "SELECTED");
		}
		else if (isBoughtRed)
		{
            btnRed.setBackgroundResource(R.drawable.shopredbtn_selected); 
            btnRed.setText("Red Ball" + "\n" + "SELECT");
		}
		else
		{
			btnRed.setBackgroundResource(R.drawable.shopredbtnbuy); 
			btnRed.setText("Red Ball" + "\n" + "BUY" + "\t\t" + redPrice);
		}
		
		if (isBoughtBlue && isSelectedBlue)
		{
		    btnBlue.setBackgroundResource(R.drawable.shopbluebtn);	 
		    btnBlue.setText("Blue Ball" + "\n" + "SELECTED");
		}
		else if (isBoughtBlue)
		{
		    btnBlue.setBackgroundResource(R.drawable.shopbluebtn_selected);	 
		    btnBlue.setText("Blue Ball" + "\n" + "SELECT"); 
		}
		else
		{
		    btnBlue.setBackgroundResource(R.drawable.shopbluebtnbuy);	 
		    btnBlue.setText("Blue Ball" + "\n" + "BUY" + "\t\t" + bluePrice);
		}
		
		if (isBoughtGreen && isSelectedGreen)
		{
		    btnGreen.setBackgroundResource(R.drawable.shopgreenbtn);	  
		    btnGreen.setText("Green Ball" + "\n" + "SELECTED");
		}
		else if (isBoughtGreen)
		{
			btnGreen.setBackgroundResource(R.drawable.shopgreenbtn_selected);	  
			btnGreen.setText("Green Ball" + "\n" + "SELECT"); 
		}
		else
		{
			btnGreen.setBackgroundResource(R.drawable.shopgreenbtnbuy);	  
			btnGreen.setText("Green Ball" + "\n" + "BUY" + "\t\t" + greenPrice);
		}
		
		if (isBoughtRainbow && isSelectedRainbow)
		{
		    btnRainbow.setBackgroundResource(R.drawable.shoprainbowbtn);  
		    btnRainbow.setText("Color-Changing Ball" + "\n" + "SELECTED");
		}
		else if (isBoughtRainbow)
		{
			btnRainbow.setBackgroundResource(R.drawable.shoprainbowbtn_selected);  
			btnRainbow.setText("Color-Changing Ball" + "\n" + "SELECT");  
		}
		else
		{
			btnRainbow.setBackgroundResource(R.drawable.shoprainbowbtnbuy);  
			btnRainbow.setText("Color-Changing Ball" + "\n" + "BUY" + "\t\t" + rainbowPrice);
		}
		
		if (isBoughtSoccer && isSelectedSoccer)
		{
		    btnSoccer.setBackgroundResource(R.drawable.shopsoccerbtn);	
		    btnSoccer.setText("Soccer Ball" + "\n" + "SELECTED"); 
		}
		else if (isBoughtSoccer)
		{
			btnSoccer.setBackgroundResource(R.drawable.shopsoccerbtn_selected);	
			btnSoccer.setText("Soccer Ball" + "\n" + "SELECT"); 
			
		}
		else
		{
			btnSoccer.setBackgroundResource(R.drawable.shopsoccerbtnbuy);	
			btnSoccer.setText("Soccer Ball" + "\n" + "BUY" + "\t\t" + soccerPrice);
		}
		
		if (isBoughtBasket && isSelectedBasket)
		{
		    btnBasket.setBackgroundResource(R.drawable.shopbasketbtn);   
		    btnBasket.setText("Basket Ball" + "\n" + "SELECTED"); 
		}
		else if (isBoughtBasket)
		{
			btnBasket.setBackgroundResource(R.drawable.shopbasketbtn_selected);   
			btnBasket.setText("Basket Ball" + "\n" + "SELECT"); 
		}
		else
		{
			btnBasket.setBackgroundResource(R.drawable.shopbasketbtnbuy);   
			btnBasket.setText("Basket Ball" + "\n" + "BUY" + "\t\t" + basketPrice);
		}
		
		if (isBoughtTennis && isSelectedTennis)
		{
		    btnTennis.setBackgroundResource(R.drawable.shoptennisbtn);	
		    btnTennis.setText("Tennis Ball" + "\n" + "SELECTED"); 
		}
		else if (isBoughtTennis)
		{
			btnTennis.setBackgroundResource(R.drawable.shoptennisbtn_selected);	
			btnTennis.setText("Tennis Ball" + "\n" + "SELECT"); 
		}
		else
		{
			btnTennis.setBackgroundResource(R.drawable.shoptennisbtnbuy);	
			btnTennis.setText("Tennis Ball" + "\n" + "BUY" + "\t\t" + tennisPrice);
		}
		
		if (isBoughtOfficial && isSelectedOfficial)
		{
		    btnOfficial.setBackgroundResource(R.drawable.shopofficialbtn);	
		    btnOfficial.setText("Official Ball" + "\n" + "SELECTED"); 
		}
		else if (isBoughtOfficial)
		{
			btnOfficial.setBackgroundResource(R.drawable.shopofficialbtn_selected);	
			btnOfficial.setText("Official Ball" + "\n" + "SELECT"); 
		}
		else
		{
			btnOfficial.setBackgroundResource(R.drawable.shopofficialbtnbuy);	
			btnOfficial.setText("Official Ball" + "\n" + "BUY" + "\t\t" + officialPrice);
		}
		
		if (isBoughtChampions && isSelectedChampions)
		{
		    btnChampions.setBackgroundResource(R.drawable.shopchampionsbtn);	
		    btnChampions.setText("Champion Ball" + "\n" + "SELECTED"); 
		}
		else if (isBoughtChampions)
		{
			btnChampions.setBackgroundResource(R.drawable.shopchampionsbtn_selected);	
			btnChampions.setText("Champion Ball" + "\n" + "SELECT"); 
		}
		else
		{
			btnChampions.setBackgroundResource(R.drawable.shopchampionsbtnbuy);	
			btnChampions.setText("Champion Ball" + "\n" + "BUY" + "\t\t" + championPrice);
		}
		
		if (isBoughtBeach && isSelectedBeach)
		{
		    btnBeach.setBackgroundResource(R.drawable.shopbeachbtn);	
		    btnBeach.setText("Beach Ball" + "\n" + "SELECTED"); 
		}
		else if (isBoughtBeach)
		{
			btnBeach.setBackgroundResource(R.drawable.shopbeachbtn_selected);	
			btnBeach.setText("Beach Ball" + "\n" + "SELECT"); 
		}
		else
		{
			btnBeach.setBackgroundResource(R.drawable.shopbeachbtnbuy);	
			btnBeach.setText("Beach Ball" + "\n" + "BUY" + "\t\t" + beachPrice);
		}
		
		if (isBoughtEight && isSelectedEight)
		{
		    btnEight.setBackgroundResource(R.drawable.shop8btn);	
		    btnEight.setText("8-Ball" + "\n" + "SELECTED"); 
		}
		else if (isBoughtEight)
		{
			btnEight.setBackgroundResource(R.drawable.shop8btn_selected);	
			btnEight.setText("8-Ball" + "\n" + "SELECT"); 
		}
		else
		{
			btnEight.setBackgroundResource(R.drawable.shop8btnbuy);	
			btnEight.setText("8-Ball" + "\n" + "BUY" + "\t\t" + eightPrice);
		}
		
    }

    /**
     * Errors go only to the log; no message is shown to the player.
     */
    void complain(String message) 
    {
        Log.e(TAG, "Shop Error: " + message);
    }

    /**
     * Shows a modal message whose single OK button just dismisses it; it must be called on the
     * main thread, as the purchase listener does.
     */
    void alert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
    /**
     * Marks one SKU as owned in the private "data" preferences. Only true is written here, and
     * loadData treats a missing key as false. apply queues the write, and commit then writes it
     * synchronously.
     */
    void saveData(String sku)
    {
        SharedPreferences.Editor spe = getSharedPreferences("data", MODE_PRIVATE).edit();
        spe.putBoolean(sku, true).apply();
        spe.commit();
    }
    
    /**
     * Rebuilds the bought and selected flags; it runs on LoadDataTask's background thread. Every
     * bought flag is first reset to false, so a ball counts as owned only if the current source
     * confirms it: the Purchase fields from the last inventory query when online, the saved
     * preferences otherwise. Online the preferences are not consulted, so until the first
     * inventory arrives every ball reads as not bought.
     */
    void loadData()
    {
    	sp = getSharedPreferences("data", MODE_PRIVATE);
    	isBoughtRed = false; 
    	isBoughtBlue = false; 
    	isBoughtGreen = false; 
    	isBoughtRainbow = false; 
    	isBoughtSoccer = false;
    	isBoughtBasket = false;
    	isBoughtTennis = false;
    	isBoughtBeach = false;
    	isBoughtEight = false;
    	isBoughtOfficial = false;
    	isBoughtChampions = false;
    	isBoughtUltimate = false;
    	// Online, a non-null Purchase is the proof of ownership.
    	if (haveNetworkConnection())
    	{
    		try
    		{
		    	if (redPurchase != null && verifyDeveloperPayload(redPurchase))
		        {
					isBoughtRed = true;
				}
		    	
		    	if (bluePurchase != null && verifyDeveloperPayload(bluePurchase))
		        {
					isBoughtBlue = true;
				}
		    	
		    	if (greenPurchase != null && verifyDeveloperPayload(greenPurchase))
		        {
					isBoughtGreen = true;
				}
		    	
		    	if (rainbowPurchase != null && verifyDeveloperPayload(rainbowPurchase))
		        {
					isBoughtRainbow = true;
				}
		    	
		    	if (soccerPurchase != null && verifyDeveloperPayload(soccerPurchase))
		        {
		    		isBoughtSoccer = true;
		        }
		    	
		    	if (basketPurchase != null && verifyDeveloperPayload(basketPurchase))
		        {
					isBoughtBasket = true;
				}
		    	
		    	if (tennisPurchase != null && verifyDeveloperPayload(tennisPurchase))
		        {
					isBoughtTennis = true;
				}
		    	
		    	if (beachPurchase != null && verifyDeveloperPayload(beachPurchase))
		        {
					isBoughtBeach = true;
				}
		    	
		    	if (eightPurchase != null && verifyDeveloperPayload(eightPurchase))
		        {
					isBoughtEight = true;
				}
		    	
		    	if (officialPurchase != null && verifyDeveloperPayload(officialPurchase))
		        {
					isBoughtOfficial = true;
				}
		    	
		    	if (championsPurchase != null && verifyDeveloperPayload(championsPurchase))
		        {
					isBoughtChampions = true;
				}
		    	
		    	if (ultimatePurchase != null && verifyDeveloperPayload(ultimatePurchase))
		        {
					isBoughtUltimate = true;
				}
    		}
    		catch (Exception e)
    		{
    	    	// If anything in the online checks throws, the flags are reread from preferences
    	    	// using the same keys as the offline branch.
    	    	isBoughtRed = sp.getBoolean("redball99", false);
    	    	isBoughtBlue = sp.getBoolean("blueball99", false);
    	    	isBoughtGreen = sp.getBoolean("greenball99", false);
    	    	isBoughtSoccer = sp.getBoolean("soccerball", false);
    	    	isBoughtBasket = sp.getBoolean("basketball", false);
    	    	isBoughtTennis = sp.getBoolean("tennisball", false);
    	    	isBoughtBeach = sp.getBoolean("blackball99", false);
    	    	isBoughtRainbow = sp.getBoolean("colorchangingball", false);
    	    	isBoughtOfficial = sp.getBoolean("officialball", false);
    	    	isBoughtChampions = sp.getBoolean("ballofchampions", false);
    	    	isBoughtEight = sp.getBoolean("eightball", false);
    	    	isBoughtUltimate = sp.getBoolean("ultimateball", false);
    		}
    	}
    	else
    	{
	    	// Offline, ownership is whatever saveData stored. These literal keys must match the
	    	// SKU constants; for example, the beach ball is read under the value of SKU_BEACH.
	    	isBoughtRed = sp.getBoolean("redball99", false);
	    	isBoughtBlue = sp.getBoolean("blueball99", false);
	    	isBoughtGreen = sp.getBoolean("greenball99", false);
	    	isBoughtSoccer = sp.getBoolean("soccerball", false);
	    	isBoughtBasket = sp.getBoolean("basketball", false);
	    	isBoughtTennis = sp.getBoolean("tennisball", false);
	    	isBoughtBeach = sp.getBoolean("blackball99", false);
	    	isBoughtRainbow = sp.getBoolean("colorchangingball", false);
	    	isBoughtOfficial = sp.getBoolean("officialball", false);
	    	isBoughtChampions = sp.getBoolean("ballofchampions", false);
	    	isBoughtEight = sp.getBoolean("eightball", false);
	    	isBoughtUltimate = sp.getBoolean("ultimateball", false);
    	}
    	
    	// Exactly one selection flag ends up true: all are cleared, then the stored name picks
    	// one. There is no ownership check here, so a saved name keeps its ball selected.
    	isSelectedWhite = false;
    	isSelectedRed = false; 
    	isSelectedBlue = false; 
    	isSelectedGreen = false; 
    	isSelectedSoccer = false; 
    	isSelectedTennis = false; 
    	isSelectedBasket = false;
    	isSelectedBeach = false;
    	isSelectedEight = false;
    	isSelectedOfficial = false;
    	isSelectedRainbow = false;
    	isSelectedChampions = false;
    	
    	// A missing key or any unrecognized name falls back to the white ball; names compare
    	// without case.
    	String selected = sp.getString("selected", "white");
    	if (selected.equalsIgnoreCase("red"))
    	{
    		isSelectedRed = true;
    	}
    	else if (selected.equalsIgnoreCase("blue"))
    	{
    		isSelectedBlue = true;
    	}
    	else if (selected.equalsIgnoreCase("green"))
    	{
    		isSelectedGreen = true;
    	}
    	else if (selected.equalsIgnoreCase("soccer"))
    	{
    		isSelectedSoccer = true;
    	}
    	else if (selected.equalsIgnoreCase("basket"))
    	{
    		isSelectedBasket = true;
    	}
    	else if (selected.equalsIgnoreCase("tennis"))
    	{
    		isSelectedTennis = true;
    	}
    	else if (selected.equalsIgnoreCase("beach"))
    	{
    		isSelectedBeach = true;
    	}
    	else if (selected.equalsIgnoreCase("eight"))
    	{
    		isSelectedEight = true;
    	}
    	else if (selected.equalsIgnoreCase("rainbow"))
    	{
    		isSelectedRainbow = true;
    	}
    	else if (selected.equalsIgnoreCase("champions"))
    	{
    		isSelectedChampions = true;
    	}
    	else if (selected.equalsIgnoreCase("official"))
    	{
    		isSelectedOfficial = true;
    	}
    	else if (selected.equalsIgnoreCase("white"))
    	{
    		isSelectedWhite = true;
    	}
    	else
    	{
    		isSelectedWhite = true;
    	}
    }

	/**
	 * Binds the buttons, sets text sizes (14sp for the three-line ultimate label, 16sp for the
	 * rest) and routes their clicks to onClick. The sound pool is loaded first so that playPress
	 * has a pool as soon as any button can be clicked.
	 */
	public void initialize() 
	{
		loadSounds(getApplicationContext());
		
		btnMenuShop = (Button) findViewById(R.id.btnMenuShop);
		btnRed = (Button) findViewById(R.id.btnRed);
		btnBlue = (Button) findViewById(R.id.btnBlue);
		btnGreen = (Button) findViewById(R.id.btnGreen);
		btnRainbow = (Button) findViewById(R.id.btnRainbow);
		btnWhite = (Button) findViewById(R.id.btnWhite);
		btnSoccer = (Button) findViewById(R.id.btnSoccer);
		btnBasket = (Button) findViewById(R.id.btnBasket);
		btnEight = (Button) findViewById(R.id.btnEight);
		btnOfficial = (Button) findViewById(R.id.btnOfficial);
		btnChampions = (Button) findViewById(R.id.btnChampions);
		btnTennis = (Button) findViewById(R.id.btnTennis);
		btnBeach = (Button) findViewById(R.id.btnBeach);
		btnUltimate = (Button) findViewById(R.id.btnUltimate);

		
		btnWhite.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnRed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnBlue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnGreen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnRainbow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnTennis.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnSoccer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnBasket.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnOfficial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnEight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnChampions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnBeach.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnUltimate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		
		btnWhite.setOnClickListener(this);
		btnRed.setOnClickListener(this);
		btnBlue.setOnClickListener(this);
		btnGreen.setOnClickListener(this);
		btnRainbow.setOnClickListener(this);
		btnSoccer.setOnClickListener(this);
		btnBasket.setOnClickListener(this);
		btnBeach.setOnClickListener(this);
		btnEight.setOnClickListener(this);
		btnTennis.setOnClickListener(this);
		btnOfficial.setOnClickListener(this);
		btnChampions.setOnClickListener(this);
		btnMenuShop.setOnClickListener(this);
		btnUltimate.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			// A ball button buys when the ball is not owned and selects it when it is owned but
			// not selected. Clicking the ball that is already selected does nothing, not even the
			// sound.
			case R.id.btnRed:
				if (isBoughtRed && !isSelectedRed)
				{
					invertSelection("red");
				}
				else if (!isBoughtRed)
				{
					onBuyButtonClicked("red");
				}
				
				break;
			// The upgrade can only be bought, never selected.
			case R.id.btnUltimate:
				if (!isBoughtUltimate)
				{
					onBuyButtonClicked("ultimate");
				}
				
				break;
			case R.id.btnBlue:
				if (isBoughtBlue && !isSelectedBlue)
				{
					invertSelection("blue");
				}
				else if (!isBoughtBlue)
				{
					onBuyButtonClicked("blue");
				}
				
				break;
			case R.id.btnGreen:
				if (isBoughtGreen && !isSelectedGreen)
				{
					invertSelection("green");
				}
				else if (!isBoughtGreen)
				{
					onBuyButtonClicked("green");
				}
				
				break;
			case R.id.btnBasket:
				if (isBoughtBasket && !isSelectedBasket)
				{
					invertSelection("basket");
				}
				else if (!isBoughtBasket)
				{
					onBuyButtonClicked("basket");
				}
				
				break;
			case R.id.btnBeach:
				if (isBoughtBeach && !isSelectedBeach)
				{
					invertSelection("beach");
				}
				else if (!isBoughtBeach)
				{
					onBuyButtonClicked("beach");
				}
				
				break;
			case R.id.btnChampions:
				if (isBoughtChampions && !isSelectedChampions)
				{
					invertSelection("champions");
				}
				else if (!isBoughtChampions)
				{
					onBuyButtonClicked("champions");
				}
				
				break;
			case R.id.btnEight:
				if (isBoughtEight && !isSelectedEight)
				{
					invertSelection("eight");
				}
				else if (!isBoughtEight)
				{
					onBuyButtonClicked("eight");
				}
				
				break;
			case R.id.btnOfficial:
				if (isBoughtOfficial && !isSelectedOfficial)
				{
					invertSelection("official");
				}
				else if (!isBoughtOfficial)
				{
					onBuyButtonClicked("official");
				}
				
				break;
			case R.id.btnRainbow:
				if (isBoughtRainbow && !isSelectedRainbow)
				{
					invertSelection("rainbow");
				}
				else if (!isBoughtRainbow)
				{
					onBuyButtonClicked("rainbow");
				}
				
				break;
			case R.id.btnSoccer:
				if (isBoughtSoccer && !isSelectedSoccer)
				{
					invertSelection("soccer");
				}
				else if (!isBoughtSoccer)
				{
					onBuyButtonClicked("soccer");
				}
				
				break;
			case R.id.btnTennis:
				if (isBoughtTennis && !isSelectedTennis)
				{
					invertSelection("tennis");
				}
				else if (!isBoughtTennis)
				{
					onBuyButtonClicked("tennis");
				}
				
				break;
			// The white ball is free to select and has no buy path.
			case R.id.btnWhite:
				if (!isSelectedWhite)
				{
					invertSelection("white");
				}
				
				break;
			// Leaves the shop for the menu and finishes this activity so Back does not return
			// here; onDestroy then disposes the helper.
			case R.id.btnMenuShop:
				playPress();
				Intent myIntent = new Intent(this, Menu.class);		
		  	    startActivity(myIntent);	
		        finish();
		        
				break;
			}
	}
	
	/**
	 * Makes the named ball the only selected one, saves the name, and reloads. The flags change at
	 * once, but the screen redraws only when LoadDataTask finishes, and loadData then rereads
	 * "selected", so the saved value is what decides. An unknown name selects white in memory, the
	 * raw name is still stored, and loadData likewise maps it to white.
	 */
	public void invertSelection(String type)
	{
		playPress();
		isSelectedRed = false;
    	isSelectedGreen = false;
    	isSelectedWhite = false;
    	isSelectedBlue = false;
    	isSelectedTennis = false;
    	isSelectedRainbow = false;
    	isSelectedSoccer = false;
    	isSelectedBasket = false;
    	isSelectedBeach = false;
    	isSelectedEight = false;
    	isSelectedOfficial = false;
    	isSelectedChampions = false;
		
		if (type.equalsIgnoreCase("red"))
		{

			isSelectedRed = true;
		}
		else if (type.equalsIgnoreCase("white"))
		{

			isSelectedWhite = true;
		}
		else if (type.equalsIgnoreCase("green"))
		{

			isSelectedGreen = true;
		}
		else if (type.equalsIgnoreCase("blue"))
		{
			
			isSelectedBlue = true;
		}
		else if (type.equalsIgnoreCase("soccer"))
		{
			
			isSelectedSoccer = true;
		}
		else if (type.equalsIgnoreCase("rainbow"))
		{
			
			isSelectedRainbow = true;
		}
		else if (type.equalsIgnoreCase("tennis"))
		{
			
			isSelectedTennis = true;
		}
		else if (type.equalsIgnoreCase("beach"))
		{
			
			isSelectedBeach = true;
		}
		else if (type.equalsIgnoreCase("basket"))
		{
			
			isSelectedBasket = true;
		}
		else if (type.equalsIgnoreCase("eight"))
		{

			isSelectedEight = true;
		}
		else if (type.equalsIgnoreCase("official"))
		{

			isSelectedOfficial = true;
		}
		else if (type.equalsIgnoreCase("champions"))
		{

			isSelectedChampions = true;
		}
		else if (type.equalsIgnoreCase("white"))
		{

			isSelectedWhite = true;
		}
		else
		{
			isSelectedWhite = true;
		}
		
		// SAVE "SELECTED" VARIABLE TO PREFERENCES
		sp.edit().putString("selected", type).commit();
		
		// commit has already written synchronously before the task starts, so the background
		// loadData reads the new value.
		new LoadDataTask().execute();
		
	}
	
    /**
     * Creates a pool of up to 10 streams on the music stream and loads the press sound at priority
     * 1.
     */
    public void loadSounds(Context context)
    {
    	// initialize can run twice, so an earlier pool is released first.
    	if (spShop != null) {
    		spShop.release();
    	}
    	spShop = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    	playMe = spShop.load(context, R.raw.press1, 1);
    }
    
    /**
     * Adds a banner to the shop's RelativeLayout, shifted 70 pixels to the right, and requests an
     * ad for myAdID.
     */
    public void createAd()
	{
		adView = new AdView(this);
		
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(myAdID);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlShop);
		layout.addView(adView);
		adView.setX(70);
		
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		
		adView.loadAd(adRequest);
	}
    
    /**
     * Reports whether saveData stored the ultimate upgrade. It reads preferences directly rather
     * than the isBoughtUltimate flag, so it works before loadData has run.
     */
    public boolean checkPremium()
    {
    	SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
    	boolean premium = sp.getBoolean("ultimateball", false);
    			
    	return premium;
    }
    
    /**
     * Scales the press sound by the music stream's current volume over its maximum; for example,
     * level 5 of 15 plays at about 0.33 on both channels, with priority 1, no loop and normal
     * rate. It needs loadSounds to have run.
     */
    public void playPress()
    {
    	AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = actualVolume / maxVolume;
		spShop.play(playMe, volume, volume, 1, 0, 1);
    }
	
    /**
     * Keeps the preference reads off the main thread: loadData and storePrices run in
     * doInBackground, then onPostExecute redraws and hides the overlay on the main thread. Each
     * caller starts a fresh instance, because an AsyncTask can execute only once.
     */
    class LoadDataTask extends AsyncTask<Void, Void, String>
    {
    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    	}

    	@Override
    	protected String doInBackground(Void... arg0) 
    	{
    		
    		loadData();
    		storePrices();
    		
    		// The result is unused; onPostExecute reads the fields instead.
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(String result)
    	{
    		super.onPostExecute(result);
    		updateUi();
            progressContainer.setVisibility(View.INVISIBLE); 
    	}
    }
}
