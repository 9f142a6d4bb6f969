package unnamed;

import java.io.Serializable;

/**
 * Token row data. type selects the row layout in TokenListAdapter and AboutTokenAdapter.
 */
public class TokenItem implements Serializable {
  private int tokenId;
  private String name;
  private int type;
  private String serialNumber;
  private String otpNumber;
  private int state;
  private int flags;
  private int level;
  private int counter;
  private int rank;
  private int sequence;

  private String label;
  private String remark;
  private String extra;

  public String getName() {
    return name;
  }

  public void setTokenId(int id) {
    this.tokenId = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getOtpNumber() {
    return otpNumber;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setOtpNumber(String otpNumber) {
    this.otpNumber = otpNumber;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public int getType() {
    return type;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getState() {
    return state;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  /**
   * Equality uses only otpNumber, ignoring case, so items with different ids or names can be
   * equal. Any non-null argument is cast to TokenItem, and its otpNumber must be non-null.
   */
  @Override
  public boolean equals(Object item) {
    return item != null && ((TokenItem) item).getOtpNumber().equalsIgnoreCase(this.getOtpNumber());
  }

  public int getFlags() {
    return flags;
  }

  public void setCounter(int counter) {
    this.counter = counter;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public int getLevel() {
    return level;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public int getCounter() {
    return counter;
  }

  public void setSequence(int seq) {
    this.sequence = seq;
  }

  public int getRank() {
    return rank;
  }

  public int getSequence() {
    return sequence;
  }

  public String getLabel() {
    return label;
  }

  public String getRemark() {
    return remark;
  }

  public String getExtra() {
    return extra;
  }
}
