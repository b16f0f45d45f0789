/*
 * Simple holder that pairs a name with a float weight; both public fields can be changed after
 * construction.
 */
package unnamed;

public final class NameWeightPair {
	
  public String name = null;

  public float weight = 0;

  /**
   * 构造一个名称-权重对
   *@param Name
   * @param Weight
   */
  public NameWeightPair(String Name, float Weight){
	this.name = Name;
	this.weight = Weight;
  }

}
