/*
 * Holds one token row's name and number views and its adapter.
 */
package unnamed;

import android.widget.TextView;

public class TokenListHolder {
  TextView nameView;
  TextView numberView;
  final TokenListAdapter adapter;

  public TokenListHolder(TokenListAdapter adapter) {
    this.adapter = adapter;
  }

}
