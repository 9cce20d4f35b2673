/*
 * Marks a product as lucky only when its subType is exactly lucky; case matters.
 */
package com.belnofen.topbyte.data

import api.Config.Product

object ProductFilter {
	fun isLucky(product: Product): Boolean = product.subType == "lucky"
}
