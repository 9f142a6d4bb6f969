package unnamed;

/**
 * A callback that receives a TokenItem through its single visit method.
 */
public interface TokenVisitor {
  public void visit(TokenItem token);
}
