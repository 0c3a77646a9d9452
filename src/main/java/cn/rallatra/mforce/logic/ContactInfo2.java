/*
 * Mutable contact record of six strings (name, department, position, phone, email and avatar URL),
 * each read through the SessionRequestInfo getter of the same name and filled in by a plain
 * setter. Nothing is checked or defaulted, so a getter returns null until its setter has run, and
 * setters store null or empty strings as given.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.SessionRequestInfo;

public final class ContactInfo2 implements SessionRequestInfo
{
    private String name;
    private String department;
    private String position;
    private String phone;
    private String email;
    private String avatarUrl;

    @Override
    public final String getName()
    {
        return this.name;
    }

    public final void setEmail(String email)
    {
        this.email = email;
    }

    @Override
    public final String getDepartment()
    {
        return this.department;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    @Override
    public final String getPosition()
    {
        return this.position;
    }

    public final void setDepartment(String department)
    {
        this.department = department;
    }

    @Override
    public final String getPhone()
    {
        return this.phone;
    }

    public final void setPosition(String position)
    {
        this.position = position;
    }

    @Override
    public final String getEmail()
    {
        return this.email;
    }

    public final void setPhone(String phone)
    {
        this.phone = phone;
    }

    @Override
    public final String getAvatarUrl()
    {
        return this.avatarUrl;
    }

    public final void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }
}
