/*
 * Shows the user's favourite quotes from QuoteDatabase in a list. Each resume reloads them on a
 * background task behind a progress dialog and builds a new adapter. Tapping a row opens QuoteView
 * with the tapped quote, its position and the ids of every listed favourite. Toggling a row's
 * checkbox updates the database and reloads the whole list, so an unfavourited quote drops out.
 * The remove-all button asks for confirmation through dialog id 0, then clears all favourites on a
 * background task; both tasks share the progressDialog field and null it once it is dismissed.
 */
package statut.arabic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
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

public class FavouriteList extends BaseActivity2 {

	public LinearLayout adView;
	private ListView listView;
	private ArrayList<Quote> favourites;
	private QuoteAdapter adapter;
	TextView emptyView;
	private QuoteDatabase quoteDatabase;
	private ProgressDialog progressDialog;
	private ImageButton removeAllButton;
	/**
	 * Index of the row last opened; each reload scrolls back to it, so returning from QuoteView
	 * keeps the user's place.
	 */
	private int lastPosition = 0;
	public MyApplication app;

	@Override
	protected void initViews() {

		super.initViews();

		app = (MyApplication) getApplication();
		adView = (LinearLayout) findViewById(R.id.adView);
		app.showAd(adView);

		listView = (ListView) findViewById(R.id.fi_ListView);
		emptyView = (TextView) findViewById(R.id.empty);
		removeAllButton = (ImageButton) findViewById(R.id.fi_remove_all);
		// Placeholder until LoadFavouritesTask assigns a fresh list; the listeners read the field
		// when they run, so they always see the latest load.
		favourites = new ArrayList<Quote>();
		quoteDatabase = QuoteDatabase.getInstance(getApplicationContext());
		
		ImageButton logoButton = (ImageButton) findViewById(R.id.actionbar_logo_btn);
		logoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				FavouriteList.this.startActivity(intent);
				FavouriteList.this.finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(getApplicationContext(), QuoteView.class);
				ArrayList<String> quoteIds = new ArrayList<String>();
				// Ids go in list order as strings, so together with "pos" QuoteView can find the
				// tapped quote among the favourites.
				for(int i = 0; i < favourites.size(); i++) {
					quoteIds.add(String.valueOf(favourites.get(i).getId()));
				}
				intent.putExtra("pos", pos);
				intent.putExtra("FavouriteList", quoteIds);
				intent.putExtra("Quote", favourites.get(pos));
				lastPosition = pos;
				FavouriteList.this.startActivity(intent);
				app.onQuoteOpened();
			}
		});
		
		removeAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Id 0 is the only id onCreateDialog builds; the activity creates that dialog once
				// and shows the same one on later taps.
				showDialog(0);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.confirm_remove_fav)
					.setPositiveButton(getString(R.string.window_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletion runs only after the user confirms with Yes.
							new DeleteAllTask().execute();
						}
				}).setNegativeButton(getString(R.string.window_no), new DialogInterface.OnClickListener() {
						// The No button only closes the dialog.
						public void onClick(DialogInterface dialog, int which) {
						}
				});
				return builder.create();
				
			default:
				return null;
		}
	}

	@Override
	protected void onResume() {
		// The list reloads on every resume, not just the first, so favourites changed in QuoteView
		// are current when the user returns.
		new LoadFavouritesTask().execute();
		super.onResume();
		app.showAd(adView);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.favourite_index;
	}

	private class LoadFavouritesTask extends AsyncTask<Object, Object, Object> {

		public LoadFavouritesTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialogs.createProgressDialog(context, getString(R.string.loading_text));
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread and replaces the field; onPostExecute reads it on the UI
			// thread only after this returns.
			favourites = quoteDatabase.getFavourites();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			adapter = new QuoteAdapter(getApplicationContext(), favourites);
			adapter.setActionListener(new QuoteAdapter.OnQuoteActionListener() {
				@Override
				public void onQuoteAction(View clickedView, final Quote q, final int pos) {
					if(q.getFavourite() == 0) { // User clicked the button to add to favourites
						quoteDatabase.setFavourite(String.valueOf(q.getId()));
						favourites.get(pos).setFavourite(1);
					} else { // User clicked the button to remove from favourites
						quoteDatabase.unsetFavourite(String.valueOf(q.getId()));
						favourites.get(pos).setFavourite(0);
					}
					// Each toggle reloads from the database, so a quote removed from favourites
					// disappears; the in-memory flag change above only affects the rows until that
					// load replaces the list.
					new LoadFavouritesTask().execute();
				}
			});
			adapter.setExpanded(true);

			listView.setAdapter(adapter);
			listView.setSelection(lastPosition);
			
			// An empty result shows the empty-state text in place of rows.
			if(favourites.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			
			// Dismissing can throw IllegalArgumentException when the dialog's window is no longer
			// attached; it is ignored, and the field is nulled either way so the next task creates
			// a fresh dialog.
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
	
	private class DeleteAllTask extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialogs.createProgressDialog(context, getString(R.string.favourite_delete));
			progressDialog.show();
		}
		
		@Override
		protected Object doInBackground(Object... arg) {
			// Removes every favourite in one database call, off the UI thread.
			quoteDatabase.clearFavourites();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} finally {
				progressDialog = null;
			}
			// The database is already cleared, so the screen switches to the empty-state view
			// without a reload.
			favourites.clear();
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
}
