package com.brivaza.bfsdk.models.general;

/**
 * Common base of the SDK models. It implements no interface on purpose: a Parcelable model that
 * were also Serializable would make Intent.putExtra ambiguous.
 */
public abstract class BFModel {
}
