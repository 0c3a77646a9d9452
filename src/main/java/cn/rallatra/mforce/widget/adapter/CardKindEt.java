package cn.rallatra.mforce.widget.adapter;

/**
 * Marks a card child widget that keeps its own right padding when ContactCard adds it.
 */
interface CardKindEt {
}
