package mapper

import address.DeliveryAddress
import javax.inject.Inject
import model.Department
import model.AddressPoint

/**
 * Turns geocoded addresses, saved addresses, suggestions and restaurants into the address screens'
 * list items.
 */
class DeliveryAddressModelMapper @Inject constructor() {

    /** A geocoded address: a point on the map, or a saved address when it has an id. */
    fun fromDeliveryInfo(info: AddressPoint): DeliveryAddress = DeliveryAddress(
        id = info.id,
        type = if (info.id > 0) DeliveryAddress.Type.ADDRESS else DeliveryAddress.Type.MAP,
        cityId = info.cityId ?: -1,
        city = info.city,
        street = info.street,
        house = info.house,
        latitude = info.latitude,
        longitude = info.longitude,
        addressPoint = info
    ).apply { deliveryInfo = info.deliveryInfo }

    /** Only where a geocoded address lies, typed as an address to go back to. */
    fun fromDeliveryInfoCoordinates(info: AddressPoint): DeliveryAddress = DeliveryAddress(
        id = info.id,
        type = DeliveryAddress.Type.ADDRESS,
        cityId = info.cityId ?: -1,
        street = info.street,
        house = info.house,
        latitude = info.latitude,
        longitude = info.longitude,
        addressPoint = info
    )

    fun fromDepartment(department: Department, cityName: String?): DeliveryAddress = DeliveryAddress(
        id = department.id,
        type = DeliveryAddress.Type.DEPARTMENT,
        city = cityName,
        street = department.address,
        latitude = department.latitude,
        longitude = department.longitude,
        departmentId = department.id,
        sortOrder = department.sortOrder,
        isPickupPoint = department.isActive,
        workingHours = department.workingHours,
        addressPoint = AddressPoint(
            street = department.address, latitude = department.latitude, longitude = department.longitude
        )
    ).apply {
        title = department.name
        address = department.address
    }

    fun toDepartmentItem(department: Department, cityName: String?): DeliveryAddress = fromDepartment(department, cityName)

    fun toUserAddressItem(info: AddressPoint): DeliveryAddress = fromDeliveryInfo(info).copy(type = DeliveryAddress.Type.ADDRESS)

    fun toSuggestionItem(info: AddressPoint): DeliveryAddress = fromDeliveryInfo(info).copy(type = DeliveryAddress.Type.SUGGESTION)
}
