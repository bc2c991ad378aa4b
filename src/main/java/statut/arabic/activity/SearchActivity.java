/*
 * Searches quotes by the text typed in the search box and lists the matches. Pressing the
 * keyboard's Done action or the search button starts a SearchTask. It shows a progress dialog,
 * replaces the quotes list in the background, then builds a new adapter, toggles the empty-result
 * message and dismisses the dialog. The adapter's action listener toggles a quote's favourite flag
 * in both the database and the list. Tapping a result opens QuoteView with only that quote, so it
 * browses in single mode.
 */
package statut.arabic.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.statut.arabic.R;

import java.util.ArrayList;

import statut.arabic.MainActivity;
import statut.arabic.MyApplication;
import statut.arabic.adapter.QuoteAdapter;
import statut.arabic.database.QuoteDatabase;
import statut.arabic.database.model.Quote;
import statut.arabic.dialog.ProgressDialogs;

public class SearchActivity extends BaseActivity2 {

	private ImageButton logoButton;
	private TextView emptyView;
	private ProgressDialog progressDialog;
	private ListView resultList;
	private EditText searchBox;
	private ImageButton searchButton;
	/**
	 * Replaced by each search; the adapter and the item-click listener both index into it by
	 * position.
	 */
	private ArrayList<Quote> quotes;
	private QuoteAdapter quoteAdapter;
	private QuoteDatabase quoteDatabase;
    public MyApplication myApplication;
    public LinearLayout adContainer;
	
	@Override
	protected void initViews(){
		super.initViews();
		myApplication = (MyApplication) this.getApplication();
		adContainer = (LinearLayout) findViewById(R.id.adView);
		logoButton = (ImageButton) findViewById(R.id.actionbar_logo_btn);
		emptyView = (TextView) findViewById(R.id.empty);
		resultList = (ListView) findViewById(R.id.list);
		searchBox = (EditText) findViewById(R.id.si_search_box);
		searchButton = (ImageButton) findViewById(R.id.actionbar_search_btn);
		// The box starts empty each time the views are set up.
		searchBox.setText("");

		logoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		);

		quoteDatabase = QuoteDatabase.getInstance(getApplicationContext());
		quotes = new ArrayList<Quote>();

		searchBox.setOnEditorActionListener(
				new EditText.OnEditorActionListener(){
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
						// Only the Done action starts a search. Returning false leaves the event
						// unconsumed, so the editor's default handling for it still happens.
						if (actionId == EditorInfo.IME_ACTION_DONE){
							// The query is trimmed, so leading and trailing spaces do not reach
							// searchQuotes.
							new SearchTask(searchBox.getText().toString().trim()).execute();
						}
						return false;
					}
				}
		);
		searchBox.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every key passes through unhandled.
				return false;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard with the focused view's window token before searching.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				new SearchTask(searchBox.getText().toString().trim()).execute();
			}
		});

		resultList.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
			Intent intent = new Intent(getApplicationContext(), QuoteView.class);
			// Passes only the "Quote" extra, with no id list, so QuoteView steps through quotes by
			// database id rather than through these results.
			intent.putExtra("Quote", quotes.get(pos));
			startActivity(intent);

		}
	};

    @Override
    protected void onResume(){
        super.onResume();
        // The ad is requested again every time the screen resumes.
        myApplication.showAd(adContainer);
    }
	@Override
	protected int getLayoutResId(){
		return R.layout.search_index;
	}
	
	private class SearchTask extends AsyncTask<Object, Object, Object>{
		private String query;
		
		public SearchTask(String query){
			this.query = query;
		}
		
		@Override
		protected void onPostExecute(Object output){
			// A new adapter is built for each search because doInBackground replaces the quotes
			// list itself.
			quoteAdapter = new QuoteAdapter(getApplicationContext(), quotes);
			quoteAdapter.setActionListener(new QuoteAdapter.OnQuoteActionListener(){
					@Override
					public void onQuoteAction(View v, final Quote quote, final int pos){
						// A flag of 0 means "not favourite"; any other value is treated as
						// favourite and gets cleared.
						if (quote.getFavourite() == 0){
							quoteDatabase.setFavourite(String.valueOf(quote.getId()));
							quotes.get(pos).setFavourite(1);
						}else{
							quoteDatabase.unsetFavourite(String.valueOf(quote.getId()));
							quotes.get(pos).setFavourite(0);
						}
						// The list entry at pos is updated in place, then the adapter is refreshed
						// so the row's icon changes without running the search again.
						quoteAdapter.setQuotes(quotes);
						quoteAdapter.notifyDataSetChanged();
					}
				}
			);
			// An empty result shows the empty message, and any result hides it.
			if (quotes.size() == 0){
				emptyView.setVisibility(View.VISIBLE);
			}else{
				emptyView.setVisibility(View.GONE);
			}
			resultList.setAdapter(quoteAdapter);
			progressDialog.dismiss();
			super.onPostExecute(output);
		}
		@Override
		protected void onPreExecute(){
			// The dialog is shown before the background query and dismissed in onPostExecute, so
			// it covers the whole search.
			progressDialog = ProgressDialogs.createProgressDialog(context, getString(R.string.loading_text));
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Object doInBackground(Object... arg){
			// The list is swapped for the result of searchQuotes; the adapter is only built from
			// it afterwards, in onPostExecute.
			quotes = quoteDatabase.searchQuotes(query);
			return null;
		}
	}
}
