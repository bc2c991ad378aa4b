/*
 * Shows one quote and lets the user step to the previous, next or a random quote, mark it as a
 * favourite, and share it. The quote comes in the "Quote" extra, and an optional id list
 * (category, favourites or author) with a start position sets how stepping works. Buttons and
 * horizontal swipes start a QuoteLoadTask, which replaces currentQuote (and position, for lists)
 * in the background. Its onPostExecute then redraws the text and favourite icon, plays a slide
 * animation and clears busy. The favourite toggle and the "quote of the day" option write straight
 * to QuoteDatabase, and the latter also tells home-screen widgets to refresh.
 */
package statut.arabic.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.statut.arabic.R;

import java.util.ArrayList;
import java.util.Random;

import statut.arabic.MainActivity;
import statut.arabic.MyApplication;
import statut.arabic.Widget;
import statut.arabic.database.QuoteDatabase;
import statut.arabic.database.model.Quote;

public class QuoteView extends BaseActivity2 {
    public MyApplication myApplication;
	private TextView bodyText;
    private ImageButton shareButton;
    private Button previousButton;
    private Button randomButton;
    private Button favouriteButton;
    private Button nextButton;
    /**
     * The quote on screen. QuoteLoadTask replaces it off the main thread, and the click handlers,
     * share options and onPostExecute read it.
     */
    private Quote currentQuote;
    private QuoteDatabase quoteDatabase;
    private ScrollView bodyScroll;
    private LinearLayout bodyContainer;
    Animation slideLeftIn;
    Animation slideRightIn;
    Animation slideBottomIn;
	private GestureDetector gestureDetector;
	View.OnTouchListener touchListener;
    private RelativeLayout mainParent;
    /**
     * Index into quoteIds of the quote shown, used only when listType is 1, 2 or 3; it starts at
     * the "pos" extra, or 0 if that is absent.
     */
    int position;
    public LinearLayout adContainer;
    /**
     * Quote ids held as strings, in browsing order; they are parsed to int when looked up.
     */
    ArrayList<String> quoteIds;

    //list type, 0 - single, 1 - category, 2 - favourite, 3 - author
    private int listType = 0;

    /**
     * Set by the three navigation buttons before starting a load and cleared at the end of
     * onPostExecute, so repeated taps are ignored until the current load has drawn.
     */
    private boolean busy = false;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews(){
        super.initViews();
        myApplication = (MyApplication) this.getApplication();
        adContainer = (LinearLayout) findViewById(R.id.adView);
        myApplication.showAd(adContainer);
        quoteIds = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();

        if (bundle.containsKey("Quote")){
            currentQuote = (Quote)bundle.get("Quote");
        }else{
            finish();
        }
        // Only the first of these list keys present is used; the list's key decides the type, and
        // no list means single mode, which steps by database id.
        if (bundle.containsKey("CateList")){
            listType = 1;
            quoteIds = bundle.getStringArrayList("CateList");
            position = bundle.getInt("pos", 0);

        }else if (bundle.containsKey("FavouriteList")){
            listType = 2;
            quoteIds = bundle.getStringArrayList("FavouriteList");
            position = bundle.getInt("pos", 0);

        }else if (bundle.containsKey("AuthorList")){
            listType = 3;
            quoteIds = bundle.getStringArrayList("AuthorList");
            position = bundle.getInt("pos", 0);

        }else{
            listType = 0;
        }
        slideLeftIn  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
        slideRightIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
        slideBottomIn= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in);
        mainParent = (RelativeLayout) findViewById(R.id.qp_main_parent);
        quoteDatabase = QuoteDatabase.getInstance(getApplicationContext());
        shareButton = (ImageButton) findViewById(R.id.actionbar_share_btn);
		bodyText = (TextView) findViewById(R.id.qp_body);

        previousButton = (Button) findViewById(R.id.qp_previous_btn);
        randomButton = (Button) findViewById(R.id.qp_random_btn);
        favouriteButton = (Button) findViewById(R.id.qp_favourite);
        nextButton = (Button) findViewById(R.id.qp_next_btn);

        bodyScroll = (ScrollView) findViewById(R.id.qp_body_wrapper);
        bodyContainer = (LinearLayout) findViewById(R.id.qp_body_wrapper_container);

        // The favourite icon is chosen from the flag on the passed quote; 1 means favourite and
        // any other value shows the normal icon.
        if (currentQuote.getFavourite() == 1){
            favouriteButton.setBackgroundResource(R.drawable.qp_fav_btn_active);
        }else{
            favouriteButton.setBackgroundResource(R.drawable.qp_fav_btn_normal);
        }

        // The body is parsed as HTML, so markup in stored quotes is rendered, not shown as text.
        bodyText.setText(Html.fromHtml(currentQuote.getBody()));
        int font_color = preferences.getInt("quote_font_color");
        int font_size = preferences.getInt("quote_font_size");
        int bg_type = preferences.getInt("background_image");

        // Values other than 0, 1 and 2 leave the background set by the layout.
        if (bg_type == 0){
            mainParent.setBackgroundResource(R.drawable.bg_default_one);

        }else if (bg_type == 1){
            mainParent.setBackgroundResource(R.drawable.bg_default_two);

        }else if (bg_type == 2){
            mainParent.setBackgroundResource(R.drawable.bg_default_three);
        }

        // A stored colour of 0 is treated as "not set", and the layout's text colour is kept.
        if (font_color != 0){
            bodyText.setTextColor(font_color);
        }
        // Unset (-1), 0 and 17 give 17sp. A stored 22 gives 22sp.
        if (font_size > 0 && font_size != 17){
            bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
        }else{
            bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }

        ((ImageButton) findViewById(R.id.actionbar_logo_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes to the main screen and closes this one, so Back does not return here.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        );

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy){
                    return;
                }
                busy = true;
                new QuoteLoadTask(2, listType, false).execute();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy){
                    return;
                }
                busy = true;

                new QuoteLoadTask(1, listType, false).execute();
            }
        });
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (busy){
                    return;
                }
                busy = true;
                new QuoteLoadTask(3, listType, false).execute();
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory flag, the database row and the icon are updated together, so the
                // icon matches the stored state without reloading the quote.
                if (currentQuote.getFavourite() == 1){
                    currentQuote.setFavourite(0);
                    quoteDatabase.unsetFavourite(String.valueOf(currentQuote.getId()));
                    favouriteButton.setBackgroundResource(R.drawable.qp_fav_btn_normal);
                }else{
                    currentQuote.setFavourite(1);
                    quoteDatabase.setFavourite(String.valueOf(currentQuote.getId()));
                    favouriteButton.setBackgroundResource(R.drawable.qp_fav_btn_active);
                }

            }
        });
        // One listener is shared by the text, its container and the scroll view, so a swipe
        // anywhere on the quote area reaches SwipeListener.
        gestureDetector = new GestureDetector(new SwipeListener());
		touchListener = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		bodyText.setOnTouchListener(touchListener);
        bodyContainer.setOnTouchListener(touchListener);
        bodyScroll.setOnTouchListener(touchListener);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CharSequence[] shareContent  = new CharSequence[]{
                    getString(R.string.other_apps),
                    getString(R.string.copy_clipboard),
                    getString(R.string.set_qod)
                };

                AlertDialog.Builder shareDialog = new AlertDialog.Builder(QuoteView.this);

                shareDialog.setTitle(getString(R.string.share_options));
                // Item indexes 0, 1 and 2 here match the options handled in shareOptionsListener,
                // so reordering the array means changing that listener too.
                shareDialog.setItems(shareContent, shareOptionsListener);
                shareDialog.create().show();
            }
        });

	}

    DialogInterface.OnClickListener shareOptionsListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface d, int option){

            //Share via other apps
            if (option == 0){
                // Shares the raw body string, not the HTML-rendered text shown on screen.
                String shareBody = currentQuote.getBody();
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_fav_subject));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                try {
                    // The chooser shows the apps that accept plain text; if no activity can take
                    // it, a toast is shown instead of crashing.
                    startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(QuoteView.this, getString(R.string.no_email_client),Toast.LENGTH_SHORT).show();
                }

            //Set to clipboard
            }else if (option == 1){
                String content = currentQuote.getBody();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, content);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getString(R.string.clipboard_confirm), Toast.LENGTH_SHORT).show();

            //Set quote of the day
            }else if (option == 2){
                // Saves this quote as the quote of the day, then broadcasts an APPWIDGET_UPDATE
                // carrying the ids of every Widget instance, so placed widgets redraw with it.
                quoteDatabase.setQuoteOfTheDay(currentQuote.getId(), currentQuote.getBody());
                Intent i = new Intent(getApplicationContext(), Widget.class);
                i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), Widget.class));
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(i);
                Toast.makeText(getApplicationContext(), getString(R.string.qod_set_success), Toast.LENGTH_SHORT).show();
                d.dismiss();

            }
        }
    };

    /**
     * Turns horizontal flings into previous or next loads. Unlike the buttons, it does not check
     * busy before starting a task.
     */
    class SwipeListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A fling whose vertical travel is over 100 px is treated as a scroll and ignored.
				if (Math.abs(e1.getY() - e2.getY()) > 100)
					return false;
				// Needs more than 70 px of horizontal travel and a horizontal speed above 90. For
				// example, going from x=300 to x=200 gives 100 > 70, a left swipe, so the next
				// quote loads; going from 200 to 300 loads the previous one.
				if(e1.getX() - e2.getX() > 70 && Math.abs(velocityX) > 90) {
                    //Swipe left: next
                    new QuoteLoadTask(2, listType, true).execute();
				}else if (e2.getX() - e1.getX() > 70 && Math.abs(velocityX) > 90){
                    //Swipe right: previous
                    new QuoteLoadTask(1, listType, true).execute();
                }

			} catch (Exception e) {
			}
			// Returning false means the fling is not reported as consumed.
			return false;
		}
	}

	@Override
	protected int getLayoutResId(){
		return R.layout.quote_preview;
	}


    //type:
    //1 - previous, 2 - next, 3 - random
    private class QuoteLoadTask extends AsyncTask<Object, Object, Object>{
        /**
         * Action codes: 1 previous, 2 next, 3 random.
         */
        private int action;
        private Quote result;
        private boolean fromSwipe;
        /**
         * A copy of the activity's list type, taken when the task is created.
         */
        private int listType;

        public QuoteLoadTask(int action, int listType, boolean fromSwipe){
            this.action = action;
            this.listType = listType;
            this.fromSwipe = fromSwipe;
        }

        @Override
        protected void onPostExecute(Object output){
            if (currentQuote.getFavourite() == 1){
                favouriteButton.setBackgroundResource(R.drawable.qp_fav_btn_active);
            }else{
                favouriteButton.setBackgroundResource(R.drawable.qp_fav_btn_normal);
            }
            bodyText.setText(Html.fromHtml(currentQuote.getBody()));

            // Button presses slide in the opposite way to a swipe. For example, "next" by button
            // uses slideRightIn, while a left swipe for next uses slideLeftIn, matching the
            // finger's direction.
            if (action == 1){
                //previous
                if (fromSwipe){
                    bodyScroll.startAnimation(slideRightIn);
                }else{
                    bodyScroll.startAnimation(slideLeftIn);
                }
            }else if (action == 2){
                //next
                if (fromSwipe){
                    bodyScroll.startAnimation(slideLeftIn);
                }else{
                    bodyScroll.startAnimation(slideRightIn);
                }
            }else{
                //random
                bodyScroll.startAnimation(slideBottomIn);
            }
            // Cleared only after the new quote is drawn; it is what lets the buttons start another
            // load.
            busy = false;
            super.onPostExecute(output);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... param){
            // Runs off the main thread and changes currentQuote and position in place. When
            // nothing is found or the end is reached, currentQuote stays as it was, and
            // onPostExecute redraws the same quote.
            if (listType == 0){
                //single quote
                if (action == 1){
					// Id 1 is treated as the first quote, so no previous lookup is made for it.
					if(currentQuote.getId() != 1) {
						result = quoteDatabase.getPreviousQuote(currentQuote.getId());
						if (result != null){
							currentQuote = result;
						}
					}

                }else if (action == 2){
                    result = quoteDatabase.getNextQuote(currentQuote.getId());
                    if (result != null){
                        currentQuote = result;
                    }
                }else if (action == 3){
                    //random
                    int total = quoteDatabase.countQuotes();
                    // The random lookup is given the total quote count from countQuotes.
                    result = quoteDatabase.getRandomQuote(total);
                    if (result != null){
                        currentQuote = result;
                    }
                }
            }else if (listType == 1 || listType == 2 || listType == 3){
                //category, favourites and authors
                if (action == 1){
                    //previous
                    if (position != 0){
                        position--;
                        result = quoteDatabase.getQuote(Integer.parseInt(quoteIds.get(position)));
                        if (result != null){
                            currentQuote = result;
                        }
                    }
                }else if (action == 2){
                    // Stops at the last index. With 5 ids and position 4, 4 < 4 is false, so
                    // "next" leaves everything unchanged.
                    if (position < (quoteIds.size()-1)){
                        position++;
                        result = quoteDatabase.getQuote(Integer.parseInt(quoteIds.get(position)));
                        if (result != null){
                            currentQuote = result;
                        }
                    }
                }else if (action == 3){
                    //random
                    Random r = new Random();
                    // nextInt(size) gives an index from 0 to size-1 and needs a list with at least
                    // one id.
                    position = r.nextInt(quoteIds.size());
                    result = quoteDatabase.getQuote(Integer.parseInt(quoteIds.get(position)));
                    if (result != null){
                        currentQuote = result;
                    }
                }
            }

            return null;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
