package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

/**
 * Lists starred contacts. Rows come from FavoriteAdapter, fed by the cursor StarredContactsLoader
 * returns.
 */
public final class ShowFavoriteFragment extends Fragment implements android.support.v4.app.z
{
	static Context appContext = null;
	private ViewGroup rootView = null;
	Bundle savedState = null;
	Handler uiHandler = null;

	private FavoriteAdapter adapter = null;
	private ListView listView = null;

	public static Fragment newInstance()
	{
		return new ShowFavoriteFragment();
	}

	@Override
	public final android.support.v4.a.d a()
	{
		return new StarredContactsLoader(this, d());
	}

	@Override
	public final View a(final LayoutInflater inflater)
	{
		// appContext is static, so it holds the application context rather than this fragment
		// across instances.
		appContext = inflater.getContext().getApplicationContext();
		rootView = (ViewGroup) inflater.inflate(R.layout.showfavorite, null);
		listView = (ListView) rootView.findViewById(R.id.favorite);
		adapter = new FavoriteAdapter(this);
		listView.setAdapter(adapter);

		// FavoriteAdapter posts a photo load to uiHandler for every row it binds.
		uiHandler = new Handler();

		return rootView;
	}

	@Override
	public final void a(final int requestCode, final int resultCode, final Intent data)
	{
		super.a(requestCode, resultCode, data);
		// Only request 100 is handled. Result codes 500, 501 and 502 are set on d(), which is then
		// finished; any other result is ignored.
		switch (requestCode)
		{
			case 100:
				if (resultCode == 500 || resultCode == 501 || resultCode == 502)
				{
					d().setResult(resultCode);
					d().finish();
				}
				break;
		}
	}

	@Override
	public final void a(final Bundle savedInstanceState)
	{
		super.a(savedInstanceState);
		savedState = savedInstanceState;
		Log.d("ShowFavoriteFragment", "In method onCreate");
	}

	@Override
	public final void a(final Object obj)
	{
		// The object is cast to Cursor; any other type throws ClassCastException here.
		final Cursor cursor = (Cursor) obj;

		adapter.c(cursor);
	}

	@Override
	public final void a_()
	{
		adapter.c(null);
	}

	@Override
	public final void b(final Bundle savedInstanceState)
	{
		super.b(savedInstanceState);
		h().a(this);
	}

	@Override
	public final void n()
	{
		super.n();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}

	@Override
	public final void o()
	{
		super.o();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}
}
