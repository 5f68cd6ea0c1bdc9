package model

import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.ProductCateVO

/** A points-mall category (id, name): the category model the mall's reply carries. */
typealias ProductCategory = ProductCateVO
