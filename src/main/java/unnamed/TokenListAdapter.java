/*
 * Feeds a list of TokenItem rows to a ListView. Each row's layout is picked by token type, the row
 * shows the item's name and sn, and its background depends on where it sits in the list. Each
 * getView call inflates a new row and a new holder instead of reusing convertView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;

import java.util.List;

public class TokenListAdapter extends BaseAdapter {
  private Context context;
  private List items;
  private LayoutInflater inflater;

  public TokenListAdapter(Context ctx, List items) {
    this.context = ctx;
    this.items = items;
    initInflater();
  }

  private void initInflater() {
    inflater = LayoutInflater.from(this.context);
  }

  @Override
  public int getCount() {
    // items must be non-null and contain only TokenItem objects.
    return this.items.size();
  }

  @Override
  public Object getItem(int position) {
    return this.items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are just positions.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TokenListHolder holder = new TokenListHolder(this);
    TokenItem item = (TokenItem) this.items.get(position);

    // Only types 0, 1, 25, 2 and 24 set the holder views, so the type must be one of these before
    // the texts are set below.
    if (item.getType() == 0) {
      convertView = inflater.inflate(R.layout.list_1, null);
      holder.nameView = (TextView) convertView.findViewById(R.id.name);
      holder.numberView = (TextView) convertView.findViewById(R.id.otp_token_no);
    } else if (item.getType() == 25 || item.getType() == 1) {
      convertView = inflater.inflate(R.layout.list_2, null);
      holder.nameView = (TextView) convertView.findViewById(R.id.name);
      holder.numberView = (TextView) convertView.findViewById(R.id.otp_token_no);
    } else if (item.getType() == 2 || item.getType() == 24) {
      convertView = inflater.inflate(R.layout.list_3, null);
      holder.nameView = (TextView) convertView.findViewById(R.id.name);
      holder.numberView = (TextView) convertView.findViewById(R.id.otp_token_no);
    }

    holder.nameView.setText(item.getName());
    holder.numberView.setText(item.getSn());

    // Two rows give list111 then list133. Five rows give list111, three list122, then list133. A
    // single row uses list100.
    if (items.size() == 1) {
      convertView.setBackgroundResource(R.drawable.list100);
    } else if (items.size() == 2) {
      if (position == 0) {
        convertView.setBackgroundResource(R.drawable.list111);
      } else {
        convertView.setBackgroundResource(R.drawable.list133);
      }
    } else if (items.size() > 2) {
      if (position == 0) {
        convertView.setBackgroundResource(R.drawable.list111);
      } else if (position == items.size() - 1) {
        convertView.setBackgroundResource(R.drawable.list133);
      } else {
        convertView.setBackgroundResource(R.drawable.list122);
      }
    }

    // The holder is attached as the tag, but getView never reads it back.
    convertView.setTag(holder);
    return convertView;
  }
}
