/*
 * Holds the name and number views of one about-page row, with its adapter.
 */
package unnamed;

import android.widget.TextView;

/**
 *         关于页面的令牌列表项
 */
public class AboutTokenHolder {
  final AboutTokenAdapter adapter;
  TextView nameView;
  TextView numberView;

  public AboutTokenHolder(AboutTokenAdapter adapter) {
    this.adapter = adapter;
  }
}
