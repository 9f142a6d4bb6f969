package unnamed;

/**
 * Plain holder. String fields start as empty strings, so getters return null only if a setter was
 * given null. index and count start at 0.
 */
public class ServerInfo {
  private int index;
  private String title = "";
  private int count;
  private String subtitle = "";
  private String detail = "";
  private String note = "";

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getTitle() {
    return title;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getDetail() {
    return detail;
  }

  public String getNote() {
    return note;
  }
}
