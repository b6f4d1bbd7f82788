/*
 * Holds one contact row that MainActivity builds from the server JSON. In family mode avatar holds
 * the Role code ("0" 族长, "1" 管理员) and membershipid and familyname are filled; in friend mode all
 * three stay null.
 */
package cc.hx.used;

/**
 * 联系人：家族成员或好友。avatar 暂时存放角色标识（Role）。
 */
public class User {
	private String username;
	private String nick;
	private String avatar;
	private String header;
	private String membershipid;
	private String familyname;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getMembershipid() {
		return membershipid;
	}

	public void setMembershipid(String membershipid) {
		this.membershipid = membershipid;
	}

	public String getFamilyname() {
		return familyname;
	}

	public void setFamilyname(String familyname) {
		this.familyname = familyname;
	}

}
