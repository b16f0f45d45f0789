/*
 * Public-field user record whose new instances default to role administrator, account admin and
 * status valid.
 */
package unnamed;

import com.vellelia.myerp.common.KeyIgnoreCaseObject;

public final class UserInfo extends KeyIgnoreCaseObject {
   public int sequence;
   public String userId;
   public String userName;
   public String roleName = "administrator";
   public String accountName = "admin";
   public String status = "valid";
   public String email;
   public String remark;
}
