package melbeTec.replicador.api.entities

/** A page of rows, each a JSON object keyed by the upper-case column names; empty ends the table. */
data class TableValuesEntity(val values: Array<Any>?)
