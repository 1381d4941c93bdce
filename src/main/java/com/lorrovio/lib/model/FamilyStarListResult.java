package com.lorrovio.lib.model;

/** Reply of {@code public/family_stars/{familyId}}: a page of a family's stars. */
public class FamilyStarListResult extends BaseListResult<FamilyStarData> {
}
