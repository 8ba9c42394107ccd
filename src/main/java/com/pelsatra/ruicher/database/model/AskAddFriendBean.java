/*
 * Maps a friend request to an ORMLite table with the default name. It holds who asked (account and
 * account id), when, and display details such as nickname, icon, city, sex and type, behind plain
 * getters and setters.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

@DatabaseTable
public class AskAddFriendBean  extends BaseBean{

    @DatabaseField(canBeNull = true)
    String nickName;

    @DatabaseField(canBeNull = true)
    String icon;

    @DatabaseField(canBeNull = true)
    String city;

    @DatabaseField(canBeNull = true)
    int sex;
    @DatabaseField(canBeNull = true)
    int type;

    /**
     * occurTime is the primary key, so two requests stored with the same occurTime value map to
     * one row.
     */
    @DatabaseField(id=true)
    int occurTime;

    @DatabaseField(canBeNull = true)
    String askAccount;
    @DatabaseField(canBeNull = true)
    int askAcctid;


    /**
     * ORMLite builds rows read from the database through this no-argument constructor.
     */
    public AskAddFriendBean() {
    }

    /**
     * Fills only the asking account, its id and the time. Nickname, icon and city stay null, and
     * sex and type stay 0 until set.
     */
    public AskAddFriendBean(String askAccount, int askAcctid, int occur_time) {
        this.askAccount = askAccount;
        this.askAcctid = askAcctid;
        this.occurTime = occur_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAskAccount() {
        return askAccount;
    }

    public void setAskAccount(String askAccount) {
        this.askAccount = askAccount;
    }

    public int getAskAcctid() {
        return askAcctid;
    }

    public void setAskAcctid(int askAcctid) {
        this.askAcctid = askAcctid;
    }

    public int getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(int occurTime) {
        this.occurTime = occurTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
