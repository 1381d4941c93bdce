package com.lorrovio.lib.model;

/** Reply of {@code public/family_members/{familyId}}: a page of a family's members. */
public class FamilyMemberListResult extends BaseListResult<FamilyMemberData> {
}
