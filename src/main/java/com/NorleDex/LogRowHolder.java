/*
 * Caches one log row's child views and its owning adapter, so recycled rows skip repeated
 * findViewById lookups.
 */
package com.NorleDex;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class LogRowHolder
{
	final LogAdapter adapter;
	ImageView icon;
	TextView extra1Label;
	TextView extra2Label;
	TextView dateLabel;
	Button allowButton;
	
	LogRowHolder(LogAdapter adapter)
	{
		this.adapter = adapter;
	}
}
