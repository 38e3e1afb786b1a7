/*
 * Holds a group of Android permissions requested together, plus the string resource id describing
 * the function they enable. The id starts at R.string.function. setPermissionId replaces it by
 * scanning the permission XML resource for the first permission element that matches the group. It
 * then reads the named R.string field through reflection. Items travel between components as a
 * Parcel: the permissions array is written first, then the id.
 */
package com.valnera.permission;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Parcel;
import android.os.Parcelable;

import com.valnera.app.dsp.R;

import java.lang.reflect.Field;

/**
 * PermissionItem 用来管理单一权限申请，支持多个权限
 */
public class PermissionItem implements Parcelable {

    /**
     * Callers own the array; it is stored as given and returned as is by getPermissionArray.
     */
    private String[] mPermissions;  // 本次申请权限的数组
    private int mFunctionId;  // 本次申请权限可以实现的功能 id

    public PermissionItem(String[] permissions) {
        mPermissions = permissions;
        // Every new item shares this default id until setPermissionId finds a match.
        // PermissionRepository drops items whose id is already present, so two unresolved items
        // collide.
        mFunctionId = R.string.function;
    }

    /**
     * Used by CREATOR; the rebuilt item keeps whatever function id was resolved before it was
     * written.
     */
    protected PermissionItem(Parcel in) {
        mPermissions = in.createStringArray();
        mFunctionId = in.readInt();
    }

    public String[] getPermissionArray() {
        return mPermissions;
    }

    /**
     * Each permission is followed by a comma: {A, B} gives "A,B,". Used by PermissionRepository
     * for substring matching.
     */
    public String getPermissions() {
        StringBuffer permissionsSb = new StringBuffer();
        for (String permission : mPermissions) {
            permissionsSb.append(permission + ",");
        }
        return permissionsSb.toString();
    }

    public int getFunctionId() {
        return mFunctionId;
    }

    /**
     * 反序列化顺序需要和序列化顺序一致
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringArray(mPermissions);
        parcel.writeInt(mFunctionId);
    }

    /**
     * 在 permission.xml 中找到对应的一个或多个权限，再根据权限找到功能描述 id
     */
    public void setPermissionId(Context context) {
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.permission);
        try {
            while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                switch (xmlResourceParser.getEventType()) {
                    case XmlResourceParser.START_TAG:
                        String tag = xmlResourceParser.getName();
                        if (tag.equals("permission")) {
                            // Attribute index 1 holds the permission text and index 0 holds the
                            // R.string field name, so attribute order in the XML matters.
                            String permission = xmlResourceParser.getAttributeValue(1);
                            boolean haveId = false;
                            // A single permission needs exact equality. Otherwise each requested
                            // name must appear as a substring of the attribute, so {A, B} matches
                            // "A|B".
                            if (mPermissions.length == 1 && permission.equals(mPermissions[0])) {
                                haveId = true;
                            } else {
                                // 所有申请的权限都包含在该节点的权限属性中时视为匹配
                                int count = 0;
                                for (String item : mPermissions) {
                                    if (permission.contains(item)) {
                                        count++;
                                    }
                                }
                                if (count == mPermissions.length) {
                                    haveId = true;
                                }
                            }
                            if (haveId) {
                                // 通过属性值获取 R.string 中变量 id
                                Field field = R.string.class.getField(xmlResourceParser.getAttributeValue(0));
                                // 静态字段读取时忽略传入的对象参数
                                mFunctionId = field.getInt(field.getName());
                                // Stops at the first matching element; the finally block still
                                // closes the parser.
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Advances to the next event, which the loop condition then re-reads until
                // END_DOCUMENT.
                xmlResourceParser.next();
            }
        } catch (Exception e) {
            // A missing R.string field or a parse error is only printed, and mFunctionId keeps its
            // previous value.
            e.printStackTrace();
        } finally {
            xmlResourceParser.close();
        }
    }

    public static final Creator<PermissionItem> CREATOR = new Creator<PermissionItem>() {
        @Override
        public PermissionItem createFromParcel(Parcel in) {
            return new PermissionItem(in);
        }

        @Override
        public PermissionItem[] newArray(int size) {
            return new PermissionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
