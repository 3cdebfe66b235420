/*
 * Lists the user's starred contacts. onCreateView builds the list, the adapter and a handler, and
 * then onActivityCreated starts loader 0. onLoadFinished swaps that loader's cursor into the
 * adapter, and onLoaderReset clears it. The adapter reads savedState, uiHandler and resources from
 * this fragment, so they must be set before rows bind. A result for request 100 may end the host
 * activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

public final class ShowFavoriteFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Holds the application context from the latest onCreateView; because the field is static,
	 * every instance shares it.
	 */
	static Context appContext = null;
	private ViewGroup rootView = null;
	Bundle savedState = null;
	/**
	 * Created in onCreateView on the thread that builds the view, so runnables the adapter posts
	 * run on that thread.
	 */
	Handler uiHandler = null;

	private FavoriteAdapter adapter = null;
	private ListView listView = null;

	public static Fragment newInstance()
	{
		return new ShowFavoriteFragment();
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Only loader 0 is ever started, so id and args are not checked.
		return new StarredContactsLoader(this, getActivity());
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		appContext = inflater.getContext().getApplicationContext();
		rootView = (ViewGroup) inflater.inflate(R.layout.showfavorite, null);
		listView = (ListView) rootView.findViewById(R.id.favorite);
		// Must exist before onActivityCreated starts the loader, because onLoadFinished uses it.
		adapter = new FavoriteAdapter(this);
		listView.setAdapter(adapter);

		uiHandler = new Handler();

		return rootView;
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 is handled. Result codes 500, 501 and 502 are set on the activity, which is
		// then finished; any other result is ignored.
		switch (requestCode)
		{
			case 100:
				if (resultCode == 500 || resultCode == 501 || resultCode == 502)
				{
					getActivity().setResult(resultCode);
					getActivity().finish();
				}
				break;
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept for the adapter, which passes it to getLayoutInflater when it inflates rows.
		savedState = savedInstanceState;
		Log.d("ShowFavoriteFragment", "In method onCreate");
	}

	@Override
	public final void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor)
	{
		// swapCursor hands back the old cursor instead of closing it.
		adapter.swapCursor(cursor);
	}

	@Override
	public final void onLoaderReset(final Loader<Cursor> loader)
	{
		adapter.swapCursor(null);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the adapter is ready when results arrive. If loader 0
		// already exists, initLoader reuses it and delivers its last result again.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}
}
