/*
 * Holds a user name, password, realm and optional target-name bytes, all set only in the
 * constructors. Equality and hashing use just user, password and realm, and the text form masks
 * the password.
 */
package oracle.oc4j.corba.security.auth.login;

public class PasswordCredential
{

  public PasswordCredential(String user, String passwd, String realmName)
  {
    // The three-argument form leaves the target name as an empty array, so getTargetName and
    // toString see an array rather than null.
    target_name = new byte[0];
    username = user;
    password = passwd;
    realm = realmName;
  }

  public PasswordCredential(String user, String passwd, String realmName, byte targetName[])
  {
    target_name = new byte[0];
    username = user;
    password = passwd;
    realm = realmName;
    target_name = targetName;
  }

  public String getRealm()
  {
    return realm;
  }

  public String getUser()
  {
    return username;
  }

  public String getPassword()
  {
    return password;
  }

  public byte[] getTargetName()
  {
    return target_name;
  }

  /**
   * Equal when user, password and realm all match; the target name is not compared, so two
   * credentials that differ only in target name are equal.
   */
  public boolean equals(Object obj)
  {
    if(obj instanceof PasswordCredential)
    {
      PasswordCredential other = (PasswordCredential)obj;
      if(other.getUser().equals(username) && other.getPassword().equals(password) && other.getRealm().equals(realm))
        return true;
    }
    return false;
  }

  public int hashCode()
  {
    // Sums the hashes of the same three fields equals compares, so equal credentials always hash
    // equally.
    return username.hashCode() + password.hashCode() + realm.hashCode();
  }

  public String toString()
  {
    String s = "Realm=" + realm;
    s = s + " Username=" + username;
    // The password text is never shown, whatever its value.
    s = s + " Password=********";
    s = s + " TargetName = " + java.util.Arrays.toString(target_name);
    return s;
  }

  private String username;
  private String password;
  private String realm;
  private byte target_name[];
}
