/*
 * Renders a photo album list whose rows are string arrays: a row with "*" in slot 0 becomes a
 * header titled by slot 1, and any other row fills up to three cells from slots 0 to 2. Each cell
 * entry is either a friend bucket marked by a leading ">" and split on "||", or a dash-separated
 * time bucket. Each cell sets a label, a photo count and a button. Tapping a button opens
 * PhotoListViewActivity with that cell's raw entry and a flag for the ">" mark.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class AlbumAdapter extends ArrayAdapter<String[]>
{
   private Context context;
   private final List<String[]> bucketNames;
   private LayoutInflater mInflater;
   /**
    * Set while each cell is drawn, true for a ">" entry and false otherwise, so after getView it
    * holds the kind of the last cell drawn.
    */
   boolean friendList;

   public AlbumAdapter(Context context, List<String[]> values, boolean friendList)
   {
      super(context, R.layout.albumentry, R.id.albumday0, values);
      this.context = context;
      this.bucketNames = values;
      mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   /**
    * Inflates a fresh row on every call and ignores convertView, since header rows and entry rows
    * use different layouts.
    */
   @Override
   public View getView(final int thisposition, View convertView, ViewGroup parent)
   {
      final LayoutInflater inflater = mInflater;
      View rowView;

      if(bucketNames.get(thisposition)[0].equals("*")) //mark for showing header
      {
         String headerTitle = bucketNames.get(thisposition)[1];         
         rowView = inflater.inflate(R.layout.albumheader, null);
         ((TextView)rowView.findViewById(R.id.headertitle)).setText(headerTitle);
      }
      else
      {
         rowView = inflater.inflate(R.layout.albumentry, null);
         
         // A non-header row needs at least three slots; the first empty slot ends the loop, so
         // later columns keep the layout's default look.
         for(int i = 0; i < 3; i++)
         {
            if(bucketNames.get(thisposition)[i].length() >= 1)
            {
               // Builds the view id names for column i, such as albumday1, albumbucket1 and
               // albumsize1, and resolves them through Utilities.getResourceId.
               String img = String.format("albumday%d", i);
               String bucket = String.format("albumbucket%d", i);
               String size = String.format("albumsize%d", i);
               final int resId = Utilities.getResourceId(img, "id", context.getPackageName(), context);
               int textId = Utilities.getResourceId(bucket, "id", context.getPackageName(), context);
               int sizeId = Utilities.getResourceId(size, "id", context.getPackageName(), context);
               TextView imageText = rowView.findViewById(textId);
               final ImageButton imageButton = rowView.findViewById(resId);
               TextView numPhotos = rowView.findViewById(sizeId);
               String bucketName = bucketNames.get(thisposition)[i];
               // A final copy of i for the click listener, which cannot capture the changing loop
               // variable.
               final int thisColumn = i;
               String[] parts;
               
               // For a friend entry, after the ">" is dropped, part 0 is the label and part 2 is
               // the photo count, so ">Lobby||a||1" shows "Lobby" and "1 Photo". Fewer than three
               // parts or a non-numeric count throws.
               if(bucketName.startsWith(">"))
               {
                  bucketName = bucketName.substring(1);
                  parts = bucketName.split("\\|\\|");
                  int count = Integer.parseInt(parts[2]);
                  String showCount = count + " Photo";
                  if(count != 1) showCount += "s";
                  
                  numPhotos.setText(showCount);
                  numPhotos.setVisibility(View.VISIBLE);
                  
                  imageText.setText(parts[0]);
                  imageText.setVisibility(View.VISIBLE);
                  imageText.setTextColor(Color.parseColor("#008AFF"));
                  imageButton.setVisibility(View.VISIBLE);
                  imageText.setTextSize(12);
                  friendList = true;
               }
               else
               {
                  parts = bucketNames.get(thisposition)[i].split("-");
                  friendList = false;
                  
                  // bucket name format: "**-day-startHour-photoCount"
                  if(parts.length == 4)
                  {
                     @SuppressWarnings("unused")
                     int day = Integer.parseInt(parts[1]);
                     // startHour indexes the eight three-hour slots below, so it must be 0 to 7;
                     // "x-2-4-5" gives timeSlots[4] = "Noon-3PM" and "5 Photos".
                     int startHour = Integer.parseInt(parts[2]);
                     int count = Integer.parseInt(parts[3]);
                 
                     String timeBlocks = "12AM-3AM/3AM-6AM/6AM-9AM/9AM-Noon/Noon-3PM/3PM-6PM/6PM-9PM/9PM-12AM";
                     String timeSlots[] = timeBlocks.split("/");
                     String timeSlot = timeSlots[startHour];
                     String photoCount = count + " Photo";
                     if(count != 1) photoCount += "s";
                  
                     numPhotos.setText(photoCount);
                     numPhotos.setVisibility(View.VISIBLE);
                  
                     imageText.setText(timeSlot);
                     imageText.setVisibility(View.VISIBLE);
                     imageText.setTextColor(Color.parseColor("#008AFF"));
                     imageButton.setVisibility(View.VISIBLE);
                  }
                  else
                  {
                     // Any other split count shows a placeholder label; the button keeps its
                     // layout visibility but still gets the listener below.
                     imageText.setText("**-**");
                  }
               }
               
               // The listener reads the entry again at click time, so it passes the string with
               // its ">" prefix still on.
               imageButton.setOnClickListener(
                     new View.OnClickListener() {
                        public void onClick(View v)
                        {
                           Intent intent = new Intent(context.getApplicationContext(), PhotoListViewActivity.class);
                           intent.putExtra(Constants.INTENT_BUCKET_NAME, bucketNames.get(thisposition)[thisColumn]);
                           intent.putExtra(Constants.INTENT_SHOW_FRIEND_PHOTO, bucketNames.get(thisposition)[thisColumn].startsWith(">"));  // true for this cell's friend bucket
                           context.startActivity(intent);
                           return;
                        }
                     });
                
            }
            else // no more items in rows
               break;
         }
      }

      return rowView;
   }

   @Override
   public int getCount()
   {
      return bucketNames.size();
   }

   @Override
   public long getItemId(int pos)
   {
      // Every position reports id 0.
      return 0;
   }

   @Override
   public String[] getItem(int pos)
   {
      // Returns null for every position instead of the row array.
      return null;
   }

}
