package cn.rallatra.mforce.logic;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.logic.transport.data.CompanyUser;

import java.util.List;

/**
 * Identity user list type token.
 */
final class IdentityListTypeToken extends TypeToken<List<CompanyUser>> {
}
