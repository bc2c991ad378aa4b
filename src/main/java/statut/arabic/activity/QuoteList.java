/*
 * Lists every quote in pages of 50, with a spinner of range strings such as "1 - 50" to pick the
 * page. On each resume LoadPageRangesTask builds the ranges once from the quote count and then
 * starts LoadPageTask for the current page. Choosing a spinner item parses the first number of its
 * range and loads that page. Each page load builds a new QuoteAdapter and rebinds the expand and
 * logo buttons. Favourite toggles update the database and the shown row in place without
 * reloading, and the tasks share one progressDialog, a page load reusing the one left showing by
 * the range task.
 */
package statut.arabic.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.statut.arabic.R;

import java.util.ArrayList;

import statut.arabic.MainActivity;
import statut.arabic.MyApplication;
import statut.arabic.adapter.PageRangeAdapter;
import statut.arabic.adapter.QuoteAdapter;
import statut.arabic.database.QuoteDatabase;
import statut.arabic.database.model.Quote;
import statut.arabic.dialog.ProgressDialogs;

public class QuoteList extends BaseActivity2 {

	ImageButton expandButton;
	ImageButton logoButton;
	Spinner pageSpinner;
	ListView quoteListView;
	QuoteDatabase quoteDatabase;
	QuoteAdapter adapter;
	ArrayList<Quote> quotes;
    TextView emptyView;
    /**
     * Quote count from the database; zero means the empty view is shown and no page is loaded.
     */
    int totalCount;
	ArrayList<String> pageRanges;
	private ProgressDialog progressDialog;
    public MyApplication app;
    public LinearLayout adView;
	
	private boolean pagingEnabled = false;
	/**
	 * Passed unchanged to getQuotes as the page number; it holds the first quote number of the
	 * chosen range (1, 51, 101, ...), or 0 until a range is chosen.
	 */
	private int selectedPage = 0;
	/**
	 * Index of the row last opened; kept across page changes, so a new page also scrolls to that
	 * index.
	 */
	private int selectedPosition = 0;
	/**
	 * Ranges are computed once per activity instance, so later resumes skip the count and do not
	 * append duplicate ranges to pageRanges.
	 */
	private boolean rangesBuilt = false;
	/**
	 * Cleared when the first range task finishes whatever the count, so the spinner is wired only
	 * if that first load found quotes.
	 */
	private boolean firstLoad = true;

	@Override
	protected void initViews() {
		super.initViews();

        app = (MyApplication) getApplication();
        adView = (LinearLayout) findViewById(R.id.adView);
        app.showAd(adView);

        pageSpinner = (Spinner) findViewById(R.id.fqi_page_no);
        quoteListView = (ListView) findViewById(R.id.fqi_ListView);
		expandButton = (ImageButton) findViewById(R.id.fqi_expand_quotes_btn);
		logoButton = (ImageButton) findViewById(R.id.actionbar_logo_btn);
		emptyView = (TextView) findViewById(R.id.empty);
		quoteDatabase = QuoteDatabase.getInstance(getApplicationContext());
		quotes = new ArrayList<Quote>();
		pageRanges = new ArrayList<String>();
		
		quoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(getApplicationContext(), QuoteView.class);
				// Only the tapped quote is sent; QuoteView gets no list of the other quotes on the
				// page.
				intent.putExtra("Quote", quotes.get(pos));
				selectedPosition = pos;
				QuoteList.this.startActivity(intent);
                app.onQuoteOpened();
            }
		});
	}

	@Override
	protected void onResume() {
		// The range task chains into a page load, so each resume also refreshes the current page
		// and picks up favourites changed in QuoteView.
		new LoadPageRangesTask().execute();
		super.onResume();
        app.showAd(adView);
    }

	@Override
	protected int getLayoutResId() {
		return R.layout.full_quotes_index;
	}

	private class LoadPageTask extends AsyncTask<Object, Object, Object> {

		private int pageNumber;
		private String query;

		public LoadPageTask(int pageNumber, String query) {
			this.pageNumber = pageNumber;
			this.query = query;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// LoadPageRangesTask starts this task while its own dialog is still showing, so that
			// dialog is reused; a new one is made only when none is showing.
			if(progressDialog == null) {
				progressDialog = ProgressDialogs.createProgressDialog(context, getString(R.string.loading_text));
				progressDialog.show();
			} else {
				if(!progressDialog.isShowing()) {
					progressDialog = ProgressDialogs.createProgressDialog(context, getString(R.string.loading_text));
					progressDialog.show();
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The page size of 50 matches the ranges built in LoadPageRangesTask; both call sites
			// pass a null query.
			quotes = quoteDatabase.getQuotes(pageNumber, 50, query);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			adapter = new QuoteAdapter(getApplicationContext(), quotes);
			adapter.setActionListener(new QuoteAdapter.OnQuoteActionListener() {

				@Override
				public void onQuoteAction(View clickedView, final Quote q, final int pos) {
					if(q.getFavourite() == 0) { // User clicked the button to add to favourites
						quoteDatabase.setFavourite(String.valueOf(q.getId()));
						quotes.get(pos).setFavourite(1);
					} else { // User clicked the button to remove from favourites
						quoteDatabase.unsetFavourite(String.valueOf(q.getId()));
						quotes.get(pos).setFavourite(0);
					}
					// Updated in place: the row's flag was changed above and the adapter just
					// redraws, so the quote stays on the page either way.
					adapter.setQuotes(quotes);
					adapter.notifyDataSetChanged();
				}
			});
			expandButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switches between two-line previews and full rows; the pressed icon marks the
					// expanded state.
					if(adapter.isExpanded()) {
						adapter.setExpanded(false);
						adapter.notifyDataSetChanged();
						expandButton.setImageResource(R.drawable.actionbar_ic_resize);
						expandButton.setAdjustViewBounds(true);

					} else {
						adapter.setExpanded(true);
						adapter.notifyDataSetChanged();
						expandButton.setImageResource(R.drawable.actionbar_ic_resize_pressed);
						expandButton.setAdjustViewBounds(true);
					}
				}
			});
			
			// Rebound on every page load, each time replacing the previous listener with one that
			// behaves the same.
			logoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					QuoteList.this.startActivity(intent);
					QuoteList.this.finish();
				}
			});

			if(quotes.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}

			quoteListView.setAdapter(adapter);
			quoteListView.setSelection(selectedPosition);
			
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} finally {
				progressDialog = null;
			}

			super.onPostExecute(result);
		}
	}
	
	AdapterView.OnItemSelectedListener pageSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String range = pageRanges.get(pos);
			// For "51 - 100", indexOf("-") is 3 and substring(0, 2) is "51", so selectedPage
			// becomes 51; the minus one drops the space before the dash.
			selectedPage = Integer.parseInt(range.substring(0, range.indexOf("-") - 1).trim());
			new LoadPageTask(selectedPage, null).execute();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	private class LoadPageRangesTask extends AsyncTask<Object, Object, Object> {
		
		public LoadPageRangesTask() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialogs.createProgressDialog(context, getString(R.string.loading_text));
			progressDialog.show();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			if(!rangesBuilt) {
				totalCount = quoteDatabase.countQuotes();
				if(totalCount > 0) {
					if(totalCount > 50) {
						// For 120 quotes the loop runs for i = 1 and 51 and stops at 101 > 70,
						// giving "1 - 50" and "51 - 100"; for 51 quotes it runs only for i = 1.
						for(int i = 1; i <= totalCount - 50; i += 50) {
							String range = i + " - " + (i + 49);
							pageRanges.add(range);						
						}
						String lastRange = pageRanges.get(pageRanges.size() - 1);
						// Reads the end of the last full range to decide whether a shorter tail
						// range is needed; the tail starts at the quote after it.
						int lastNumber = Integer.parseInt(lastRange.substring(lastRange.indexOf("-") + 1).trim());
						// For 120 quotes the last full range ends at 100, so the tail "101 - 120"
						// is added; for 100 quotes, "51 - 100" is added, since the loop stopped at
						// 51 > 50.
						if(lastNumber < totalCount) {
							pageRanges.add((lastNumber + 1) + " - " + totalCount);
						}
					} else {
						// Between 1 and 50 quotes fit in a single range.
						pageRanges.add("1 - " + totalCount);
					}
				}
				rangesBuilt = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if(totalCount > 0) {
				// The page task dismisses the dialog this task opened.
				new LoadPageTask(selectedPage, null).execute();
				// The spinner adapter and listener are set only once, since pageRanges is not
				// rebuilt on later resumes.
				if(firstLoad) {
					emptyView.setVisibility(View.GONE);
					PageRangeAdapter rangeAdapter = new PageRangeAdapter(getApplicationContext(), R.layout.spinner_item_style, pageRanges);
					pageSpinner.setAdapter(rangeAdapter);
					pageSpinner.setOnItemSelectedListener(pageSelectedListener);
				}
			} else {
				// With no quotes no page load starts, so this task must dismiss its own dialog.
				emptyView.setVisibility(View.VISIBLE);
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (IllegalArgumentException e) {
				} finally {
					progressDialog = null;
				}
			}
			firstLoad = false;
			super.onPostExecute(result);
		}
	} 
}
