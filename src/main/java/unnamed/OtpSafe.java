package unnamed;

/**
 * Plain holder. String fields start as empty strings, so getters return null only if a setter was
 * given null. id and safeType start at 0.
 */
public class OtpSafe {
  private int id;
  private String safePwd = "";
  private int safeType;
  private String question = "";
  private String answer = "";
  private String checksumKey = "";

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setSafePwd(String safePwd) {
    this.safePwd = safePwd;
  }

  public int getSafeType() {
    return safeType;
  }

  public void setSafeType(int safeType) {
    this.safeType = safeType;
  }

  public void setQuestion(String question) {
    this.question = question;
  }

  public String getSafePwd() {
    return safePwd;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }

  public String getQuestion() {
    return question;
  }

  public void setChecksumKey(String checksumKey) {
    this.checksumKey = checksumKey;
  }

  public String getAnswer() {
    return answer;
  }

  public String getChecksumKey() {
    return checksumKey;
  }
}
