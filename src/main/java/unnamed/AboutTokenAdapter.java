/*
 * Feeds a list of TokenItem rows to a ListView on the about page. Each row gets a layout picked by
 * token type, shows the item's name and sn, and gets a background picked by its place in the list.
 * Every getView call inflates a fresh row and holder; convertView is never reused.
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

/**
 *         关于页面的令牌列表适配器
 */
public class AboutTokenAdapter extends BaseAdapter {
  private List items;
  private Context context;
  private LayoutInflater inflater;

  public AboutTokenAdapter(Context context, List items) {
    this.context = context;
    this.items = items;
    initInflater();
  }

  private void initInflater() {
    inflater = LayoutInflater.from(this.context);
  }

  @Override
  public int getCount() {
    // items must be non-null and hold only TokenItem objects, since getView casts each one.
    return this.items.size();
  }

  @Override
  public Object getItem(int position) {
    return this.items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The holder is stored as the row's tag but is not read back here.
    AboutTokenHolder holder = new AboutTokenHolder(this);
    TokenItem item = (TokenItem) this.items.get(position);
    // Type 0, then 1 or 25, then 2 or 24 pick the three layouts. Any other type leaves the holder
    // views null, so the type must be one of these five.
    if (item.getType() == 0) {
      convertView = inflater.inflate(R.layout.about_tkn_list_1, null);
      holder.nameView = (TextView) convertView.findViewById(R.id.name);
      holder.numberView = (TextView) convertView.findViewById(R.id.otp_token_num);
    } else if (item.getType() == 25 || item.getType() == 1) {
      convertView = inflater.inflate(R.layout.about_tkn_list_2, null);
      holder.nameView = (TextView) convertView.findViewById(R.id.name);
      holder.numberView = (TextView) convertView.findViewById(R.id.otp_token_num);
    } else if (item.getType() == 2 || item.getType() == 24) {
      convertView = inflater.inflate(R.layout.about_tkn_list_3, null);
      holder.nameView = (TextView) convertView.findViewById(R.id.name);
      holder.numberView = (TextView) convertView.findViewById(R.id.otp_token_num);
    }

    holder.nameView.setText(item.getName());
    holder.numberView.setText(item.getSn());

    // Background by position: a single item uses list100. Otherwise the first row uses list111,
    // the last list133 and any middle row list122, so 4 rows give 111, 122, 122, 133.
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
    convertView.setTag(holder);
    return convertView;
  }
}
