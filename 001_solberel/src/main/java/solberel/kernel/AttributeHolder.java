package solberel.kernel;

/**
 * One attribute of a service: its lowercase name and its value.
 */
public class AttributeHolder
{
  private String name;
  private Object value;

  /**
   * The name is stored exactly as given; it is not lowercased here.
   */
  public AttributeHolder(String name, Object value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public Object getValue()
  {
    return value;
  }
}
