/*
 * Lets Gson read identity JSON as a List of CompanyUser.
 */
package cn.rallatra.mforce.ui.fragment;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.logic.transport.data.CompanyUser;

import java.util.List;

final class IdentityListTypeToken extends TypeToken<List<CompanyUser>> {}
