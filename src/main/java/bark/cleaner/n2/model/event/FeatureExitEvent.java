package bark.cleaner.n2.model.event;

/**
 * Posted when a feature screen opened for a feature id is left: backPressed is true when back was
 * pressed, false when the feature went on to its result. Neither value is checked.
 */
public class FeatureExitEvent
{
  public boolean backPressed;
  public int feature;
  
  public FeatureExitEvent(boolean backPressed, int feature)
  {
    this.backPressed = backPressed;
    this.feature = feature;
  }
}
