package cn.rallatra.mforce.widget.adapter;

/**
 * Person row of an event card ("eventCardPersonShow"), shown like CardMember.
 */
public class MemberFormItem extends CardMember {
}
