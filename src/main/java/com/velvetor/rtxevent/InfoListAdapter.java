/*
 * Turns question-and-answer entries into rows, with the question in a fixed accent colour and the
 * answer in white, and reuses rows through a view holder. It reads the list it was given directly,
 * by reference, with no copy and no filtering.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvetor.rtxevent.model.Faq;

import java.util.List;

public class InfoListAdapter extends ArrayAdapter<Faq> {
	private LayoutInflater mInflater;
	private Context context;
	private List<Faq> listOfInfo;

	static class ViewHolder {
		TextView question;
		TextView answer;
	}

	public InfoListAdapter(Context context, List<Faq> items,
			boolean modeListPicker) {
		super(context, R.layout.infocell, R.id.question, items);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listOfInfo = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Faq info = listOfInfo.get(position);

		final ViewHolder holder;

		// Text colours are set only on first inflation, since they are the same for every row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.infocell, parent, false);

			holder.question = convertView.findViewById(R.id.question);
			holder.answer = convertView.findViewById(R.id.answer);
            holder.question.setTextColor(Color.parseColor("#f56642"));
			holder.answer.setTextColor(Color.WHITE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Stored text marks line breaks with the two characters backslash and n, and each such
		// pair is replaced by the platform line separator, so a\nb shows as two lines.
		String question = info.question.replace("\\n", System.getProperty("line.separator"));
		holder.question.setText(question);
		String answer = info.answer.replace("\\n", System.getProperty("line.separator"));
		holder.answer.setText(answer);
		return convertView;
	}
}
