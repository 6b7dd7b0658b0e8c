/*
 * Supplies a one-text-line list adapter whose rows can be switched off by position through one
 * static array shared by every instance. A disabled row is drawn disabled and reports itself not
 * enabled, so the list ignores taps on it.
 */
package com.lanlevio.video.downloader.down;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class DashboardLongClickAdapter extends ArrayAdapter<CharSequence>
{
	/**
	 * Shared by all instances. Null means every row is enabled, and it is read on each getView and
	 * isEnabled call.
	 */
	static int[] disabledPositions = null;

	@Override
	public View getView(int position, final View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		// Drawn state follows isEnabled, so disabled rows also look disabled.
		v.setEnabled(isEnabled(position));
		return v;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		if(disabledPositions != null)
		{
			for(int i = 0; i < disabledPositions.length; ++i)
			{
				if(position == disabledPositions[i]) return false;
			}
		}
		return true;
	}

	protected DashboardLongClickAdapter(Context context)
	{
		super(context, android.R.layout.simple_list_item_1);
	}
}
