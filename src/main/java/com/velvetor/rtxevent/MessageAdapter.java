/*
 * Binds NewsItem messages to rows of the messagecell layout, reusing row views through a
 * ViewHolder stored in each row's tag. Each row shows the message's formatted time and its text.
 * Items marked mustSee are drawn in amber with the new flag shown; all others are white with the
 * flag hidden.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvetor.rtxevent.model.NewsItem;
import com.velvetor.rtxevent.utils.MessageKeeper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<NewsItem> {
	private LayoutInflater mInflater;
	private List<NewsItem> listOfMessages;
	private Context context;
	MessageKeeper mk;

	public MessageAdapter(Context context, List<NewsItem> messages, boolean stars) 
	{ 
		super(context, R.layout.messagecell, R.id.messageid, messages);
		this.context=context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listOfMessages=messages;
		mk=new MessageKeeper(context);
	
	    
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final NewsItem newsItem;
		newsItem = listOfMessages.get(position);
		
		ViewHolder holder;
		View rowView = convertView;
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null)
		{
			holder = new ViewHolder();

			rowView = mInflater.inflate(R.layout.messagecell, parent, false);

			holder.messageId=rowView.findViewById(R.id.messageid);
			holder.date=rowView.findViewById(R.id.messagedate);
			holder.text = rowView.findViewById(R.id.messagetext);
			holder.newFlag = rowView.findViewById(R.id.newmessage);
			rowView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)rowView.getTag();
		}

		// NewsItem.date holds seconds, and the long literal keeps the multiplication in long
		// arithmetic, so 90 becomes 90000 ms. The pattern gives the full month name, the day and a
		// 24-hour time.
		String dateStr = new SimpleDateFormat("MMMM d,  HH:mm").format(new Date(newsItem.date*1000L)); // *1000 to convert seconds back to millisecs
				
		holder.date.setText(dateStr);
		holder.text.setText(newsItem.message);
		// Both branches set colour and visibility because a recycled row may still carry the
		// previous item's styling.
		if(newsItem.mustSee)
		{
			holder.text.setTextColor(Color.parseColor("#FFD54F"));
			holder.newFlag.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.text.setTextColor(Color.WHITE);
			holder.newFlag.setVisibility(View.GONE);
		}
		return rowView;

	}

	/**
	 * Holds a row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder 
	{
		TextView messageId;
		TextView date;
		TextView text;
		TextView newFlag;
	}

}
