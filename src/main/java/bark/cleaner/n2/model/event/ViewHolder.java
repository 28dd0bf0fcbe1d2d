/*
 * Holds one Android View in a public field set at construction.
 */
package bark.cleaner.n2.model.event;

import android.view.View;

public class ViewHolder
{
  public View view;
  
  public ViewHolder(View view)
  {
    this.view = view;
  }
}
