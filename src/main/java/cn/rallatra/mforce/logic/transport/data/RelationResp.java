package cn.rallatra.mforce.logic.transport.data;

/**
 * Answer of the account/mobile check (UserRequestor request 5): only the code/msg envelope. Code
 * 1 means the account may be used; otherwise msg says why not.
 */
public class RelationResp extends BaseResp {
}
