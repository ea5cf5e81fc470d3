/*
 * Supplies a fixed number of spinner rows that share one icon drawable and one caption, telling
 * rows apart only by the drawable's level. getItem and getItemId carry no data, so callers work
 * from the selected position.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.brilavia.shogi24.R;

final class IconSpinnerAdapter extends BaseAdapter
{
  private final int count;
  private final int iconResId;
  private final int captionResId;
  
  public IconSpinnerAdapter(int iconResId, int count, int captionResId)
  {
    this.iconResId = iconResId;
    this.count = count;
    this.captionResId = captionResId;
  }
  
  @Override
  public final int getCount()
  {
    return count;
  }
  
  @Override
  public final Object getItem(int position)
  {
    return null;
  }
  
  @Override
  public final long getItemId(int position)
  {
    return 0L;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ImageView iconView;
    if (convertView != null)
    {
      iconView = (ImageView)convertView.findViewById(R.id.icon);
    }
    else
    {
      // The icon resource is set only on a newly inflated row, because a recycled row already
      // holds the same drawable.
      convertView = View.inflate(parent.getContext(), R.layout.icon_for_spinner, null);
      
      iconView = (ImageView)convertView.findViewById(R.id.icon);
      iconView.setImageResource(iconResId);
    }
    // The position becomes the drawable level, so row 3 shows the drawable at level 3.
    iconView.setImageLevel(position);
    
    TextView captionView = (TextView)convertView.findViewById(R.id.caption);
    
    // Every row gets the same caption.
    captionView.setText(captionResId);
    return convertView;
  }
}
